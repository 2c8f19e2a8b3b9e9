package com.volante.util.html;

public interface LinkGenerator {
}
