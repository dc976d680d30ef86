/*
 * Stores purchase records in the local play_store_purchase SQLite table through Room, and reads
 * them back. Each row holds eight columns: a purchase token, a SKU type, a signature, the original
 * JSON, an acknowledged flag, a product id, an environment and a UUID. Three converter classes
 * turn the SKU type, environment and UUID to and from strings, in both directions. Writes run
 * inside a database transaction. Reads map cursor rows back into CachedPurchase objects by column
 * name.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters.EnvironmentTypeConverter;
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters.UUIDTypeConverter;
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters.sku.SkuTypeConverter;
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.SkuType;
import com.drabeza.faster.sdk.billing.model.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every method first checks that no suspending transaction is open, then blocks the calling thread
 * while it does its database work.
 */
public final class CachedPurchaseDao_Impl implements CachedPurchaseDao {
  private final RoomDatabase __db;

  /**
   * Holds the compiled insert statement and fills its eight parameters from one CachedPurchase per
   * insert call.
   */
  private final EntityInsertionAdapter<CachedPurchase> __insertionAdapterOfCachedPurchase;

  /**
   * One UPDATE statement that is reused across calls; acquire and release must be paired so the
   * next caller can rebind it.
   */
  private final SharedSQLiteStatement __preparedStmtOfAcknowledgePurchase;

  public CachedPurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedPurchase = new EntityInsertionAdapter<CachedPurchase>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a unique or primary-key column is replaced rather than rejected,
        // so inserting the same purchase twice leaves one row.
        return "INSERT OR REPLACE INTO `play_store_purchase` (`purchase_token`,`sku_type`,`signature`,`original_json`,`acknowledged`,`product_id`,`environment`,`purchase_id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Bind indexes 1 to 8 must follow the column order in createQuery; reordering either side
      // would write values into the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, CachedPurchase value) {
        if (value.getPurchaseToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPurchaseToken());
        }
        // The SKU type is stored as the converter's string, and NULL is bound when the converter
        // yields null.
        final String _tmp = SkuTypeConverter.toString(value.getSkuType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getSignature() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSignature());
        }
        if (value.getOriginalJson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOriginalJson());
        }
        final int _tmp_1;
        // The boolean is stored as an integer: true becomes 1 and false becomes 0, and reads map
        // any nonzero value back to true.
        _tmp_1 = value.getAcknowledged() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getProductId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProductId());
        }
        final String _tmp_2 = EnvironmentTypeConverter.toString(value.getEnvironment());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        // The entity's id is written to the purchase_id column as a string.
        final String _tmp_3 = UUIDTypeConverter.toString(value.getId());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
      }
    };
    this.__preparedStmtOfAcknowledgePurchase = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the acknowledged flag changes, and every row whose token matches is updated; a
        // token with no row changes nothing.
        final String _query = "UPDATE play_store_purchase SET acknowledged = 1 WHERE purchase_token = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(CachedPurchase purchase) {
    __db.assertNotSuspendingTransaction();
    // Wrapping the insert in a transaction means a failure rolls it back, because endTransaction
    // commits only after setTransactionSuccessful has run.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedPurchase.insert(purchase);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void acknowledgePurchase(String purchaseToken) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfAcknowledgePurchase.acquire();
    int _argIndex = 1;
    // A null token is bound as NULL, and in SQL the test purchase_token = NULL matches no row, so
    // nothing is updated.
    if (purchaseToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, purchaseToken);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, after the transaction ends, so it returns for reuse
      // even when the update throws.
      __preparedStmtOfAcknowledgePurchase.release(_stmt);
    }
  }

  @Override
  public List<CachedPurchase> getAll() {
    final String _sql = "SELECT * FROM play_store_purchase";
    // The zero means the query has no bind arguments; the pooled query object is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name once, before the loop, and getColumnIndexOrThrow throws
      // if the table lacks any of the eight columns.
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_type");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "original_json");
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "acknowledged");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfEnvironment = CursorUtil.getColumnIndexOrThrow(_cursor, "environment");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_id");
      // An empty table gives an empty list, never null.
      final List<CachedPurchase> _result = new ArrayList<CachedPurchase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CachedPurchase _item;
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        final SkuType _tmpSkuType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSkuType);
        _tmpSkuType = SkuTypeConverter.toSkuType(_tmp);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpOriginalJson;
        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
        final boolean _tmpAcknowledged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAcknowledged);
        // A stored 1 gives true and a stored 0 gives false.
        _tmpAcknowledged = _tmp_1 != 0;
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        final Environment _tmpEnvironment;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfEnvironment);
        _tmpEnvironment = EnvironmentTypeConverter.fromString(_tmp_2);
        final UUID _tmpId;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfId);
        _tmpId = UUIDTypeConverter.fromString(_tmp_3);
        // Constructor arguments are positional: token, SKU type, signature, JSON, flag, product
        // id, environment, id.
        _item = new CachedPurchase(_tmpPurchaseToken,_tmpSkuType,_tmpSignature,_tmpOriginalJson,_tmpAcknowledged,_tmpProductId,_tmpEnvironment,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CachedPurchase getByPurchaseToken(String token) {
    final String _sql = "SELECT * FROM play_store_purchase WHERE purchase_token = ?";
    // The one means the query takes a single argument, the token bound at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with the update, a null token matches no row, so the method then returns null.
    if (token == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, token);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_type");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "original_json");
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "acknowledged");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfEnvironment = CursorUtil.getColumnIndexOrThrow(_cursor, "environment");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_id");
      final CachedPurchase _result;
      // Only the first matching row is read; if several rows share the token, which one comes
      // first is not fixed by the query.
      if(_cursor.moveToFirst()) {
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        final SkuType _tmpSkuType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSkuType);
        _tmpSkuType = SkuTypeConverter.toSkuType(_tmp);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpOriginalJson;
        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
        final boolean _tmpAcknowledged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAcknowledged);
        _tmpAcknowledged = _tmp_1 != 0;
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        final Environment _tmpEnvironment;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfEnvironment);
        _tmpEnvironment = EnvironmentTypeConverter.fromString(_tmp_2);
        final UUID _tmpId;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfId);
        _tmpId = UUIDTypeConverter.fromString(_tmp_3);
        _result = new CachedPurchase(_tmpPurchaseToken,_tmpSkuType,_tmpSignature,_tmpOriginalJson,_tmpAcknowledged,_tmpProductId,_tmpEnvironment,_tmpId);
      } else {
        // No matching row yields null instead of an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
