package com.volante.util.html;

public class IndexedDetailTableDecorator extends TableDecorator {
}
