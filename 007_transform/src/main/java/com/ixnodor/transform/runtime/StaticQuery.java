package com.ixnodor.transform.runtime;


public class StaticQuery extends Query {
}
