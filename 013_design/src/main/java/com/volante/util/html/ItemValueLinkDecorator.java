package com.volante.util.html;

public class ItemValueLinkDecorator extends ColumnDecorator {
}
