package com.volante.util.html;

public class TableColumn {
}
