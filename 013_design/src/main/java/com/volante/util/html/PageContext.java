package com.volante.util.html;

public abstract class PageContext {
}
