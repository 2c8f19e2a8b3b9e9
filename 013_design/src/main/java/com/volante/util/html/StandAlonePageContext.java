package com.volante.util.html;

public class StandAlonePageContext extends PageContext {
}
