package com.volante.util.html;

public class SimpleDetailTableDecorator extends TableDecorator {
}
