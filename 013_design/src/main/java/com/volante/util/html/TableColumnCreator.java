package com.volante.util.html;

public class TableColumnCreator {
}
