package com.ixnodor.transform.design.ui.persistence;

public class PersistenceDatabaseFormatTableModel {
}
