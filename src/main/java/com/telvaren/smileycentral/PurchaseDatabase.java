/*
 * Wraps a SQLiteOpenHelper that creates the purchased table on first open. updatePurchase writes
 * rows through a writable handle, and queryAllPurchasedItems reads back only the product ids. The
 * caller owns and closes the cursor it is given.
 */
package com.telvaren.smileycentral;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records Google Play purchases in a database of their own, one row per product, so that
 * PacksActivity can copy them into tbl_ownedpacks.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_TABLE = "purchased";

	private final DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
	}

	/** Stores the latest purchase of productId, replacing an earlier row for the same product. */
	public void updatePurchase(String orderId, String productId, Consts.PurchaseState state,
			long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		// The product id goes into _id, the table's primary key, which is what lets
		// CONFLICT_REPLACE keep a single row per product.
		values.put("_id", productId);
		values.put("orderId", orderId);
		// Stored as the enum's name, e.g. PURCHASED.
		values.put("state", state.name());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		mDatabaseHelper.getWritableDatabase().insertWithOnConflict(PURCHASED_TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Returns a cursor over the purchased products; column _id holds the product id. */
	public Cursor queryAllPurchasedItems() {
		// Selects only _id with no filter, so every stored row is returned whatever its state.
		return mDatabaseHelper.getReadableDatabase().query(PURCHASED_TABLE, new String[] { "_id" },
				null, null, null, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (_id TEXT PRIMARY KEY, orderId TEXT, "
					+ "state TEXT, purchaseTime INTEGER, developerPayload TEXT)");
		}

		/**
		 * Runs only when DATABASE_VERSION rises above the version stored on the device; at version
		 * 1 it does nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
