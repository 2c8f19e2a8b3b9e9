package com.volante.util.html;

public class PropertyValueProvider implements ValueProvider {
}
