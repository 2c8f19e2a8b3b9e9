package com.volante.util.html;

public class ItemObjectLinkDecorator extends ColumnDecorator {
}
