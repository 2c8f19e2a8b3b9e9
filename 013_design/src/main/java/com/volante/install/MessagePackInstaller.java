package com.volante.install;

public class MessagePackInstaller {
}
