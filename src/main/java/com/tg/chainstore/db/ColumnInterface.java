/*
 * Groups the table names, column names and create statements for the message and chosen-store
 * tables, which ChainStoreHelper and DatabaseStore reach by implementing this interface.
 */
package com.tg.chainstore.db;

interface ColumnInterface {

	interface MessageTab {
		String TABLE_NAME = "MESSAGE_TABLE";
		String COL_ID = "ID";
		String COL_TITLE = "TITLE";
		String COL_CONTENT = "CONTENT";
		String COL_OBJECT = "MSG_OBJECT";
		String COL_IS_READ = "IS_READ";
		String COL_TIME = "TIME";
		/**
		 * The ACCOUNT column has no constant here, so DatabaseStore refers to it by its literal
		 * name; MSG_OBJECT is declared text but receives serialized bytes.
		 */
		String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( _id integer primary key autoincrement" +
				" ,ID integer,TITLE text,CONTENT text,ACCOUNT text,MSG_OBJECT text,IS_READ integer,TIME text);";
	}

	interface ChooseStoreTab{
		String TABLE_NAME = "choose_store";
		/**
		 * The column holding the chosen store's integer id has the same name as the table.
		 */
		String COL_CHOOSE_STORE_ID = "choose_store";
		String COL_CHOOSE_STORE_NAME = "choose_store_name";
		String COL_ACCOUNT = "account";
		String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( _id integer primary key autoincrement" +
				" ,account text,"
				+ "choose_store_name text,"
				+ "choose_store integer);";
	}

}
