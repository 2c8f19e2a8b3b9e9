package com.volante.util.html;

public class HTMLTable {
}
