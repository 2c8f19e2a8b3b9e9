package com.volante.util.html;

public class DetailLinkDecorator extends ColumnDecorator {
}
