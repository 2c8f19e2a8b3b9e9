package com.ixnodor.transform.design.serial.html.renderer;

public class ComposerFunctionNameResolver {
}
