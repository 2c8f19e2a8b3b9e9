/*
 * Package-private step kinds, so only code in this package can refer to them.
 */
package com.ixnodor.transform.runtime.vm.debugger.impl;

/**
 * How a debugger steps from a pause: into the next event, over the current statement, or out of
 * the current operation.
 */
enum StepOperation {
    STEP_INTO,
    STEP_OVER,
    STEP_OUT
}
