package com.ixnodor.transform.runtime;


public class VariantHolderOut extends VariantHolder {
}
