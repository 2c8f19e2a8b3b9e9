package com.volante.install;

public class MessagePackInfo {
}
