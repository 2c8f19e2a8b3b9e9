package com.ixnodor.transform.runtime;


public class VariantHolderInOut extends VariantHolder {
}
