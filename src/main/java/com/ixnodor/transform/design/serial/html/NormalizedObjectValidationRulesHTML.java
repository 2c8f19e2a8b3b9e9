/*
 * Reuses the validation-rules report as it is and adds no behavior of its own.
 */
package com.ixnodor.transform.design.serial.html;

public class NormalizedObjectValidationRulesHTML extends ValidationRulesHTML {

}
