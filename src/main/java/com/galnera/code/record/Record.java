/*
 * Models one saved code and provides static helpers that store, query, update and delete records
 * through DBHelper, and that render a record's text back into a Bitmap with ZXing. Each database
 * helper opens a new DBHelper, gets a database, and releases the cursor and database in a finally
 * block through close. Rows are read back into Result objects that keep only the text, format and
 * stored time. The selection flag exists only in memory and is never written to the table.
 */
package com.galnera.code.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;

import com.galnera.code.config.ConfigManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Record {
	/**
	 * capture record
	 */
	public static String capture = "capture";
	/**
	 * create record
	 */
	public static String create = "create";

	private Result result;
	/**
	 * These defaults apply to records built with the no-argument constructor until their setters
	 * are called.
	 */
	private String type = ParsedResultType.TEXT.toString();
	private String record_type = capture;
	private int id;
	private Date time;
	/**
	 * This flag is not a table column, so records read from the database always start unselected.
	 */
	private boolean isSelected;

	/**
	 * detail of record, can be edit by user.
	 */
	private String detail;

	public Record() {
		super();
	}

	public Record(int id, Result result, String type, String record_type, Date time, String detail) {
		super();
		this.id = id;
		this.result = result;
		this.type = type;
		setDetail(detail);
		setRecord_type(record_type);
		this.time = time;
	}

	/**
	 * The order matters because getRecords reads by index: 0 is id, 1 text, 2 format, 3 type, 4
	 * time, 5 record_type and 6 detail.
	 */
	private static final String[] columns = { DBHelper.id, DBHelper.text, DBHelper.format, DBHelper.type, DBHelper.time,
			DBHelper.record_type, DBHelper.detail };

	/**
	 * An aggregate projection returns exactly one row with one column holding the row count.
	 */
	private static final String[] countColumn = { "count(1)" };

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public static boolean hasRecords(Context c) {
		SQLiteOpenHelper helper = new DBHelper(c);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.query(DBHelper.tableName, countColumn, null, null, null, null, null);
			// The count query always yields one row, so moveToFirst succeeds even on an empty
			// table, where getInt(0) gives 0 and the method returns false.
			cursor.moveToFirst();
			return cursor.getInt(0) > 0;
		} finally {
			close(cursor, db);
		}
	}

	/**
	 * get records by type,100 records most
	 * 
	 * @param type
	 *            the result type to match.
	 */
	public static List<Record> getRecords(Context c, String type) {
		SQLiteOpenHelper helper = new DBHelper(c);
		List<Record> records = new ArrayList<Record>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// Matches the type string exactly and returns the newest rows first; the string "100"
			// becomes the LIMIT clause.
			cursor = db.query(DBHelper.tableName, columns, DBHelper.type + "=?", new String[] { type }, null, null,
					DBHelper.time + " DESC", "100");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(columns[0]));
				String text = cursor.getString(cursor.getColumnIndex(columns[1]));
				String format = cursor.getString(cursor.getColumnIndex(columns[2]));
				String _type = cursor.getString(cursor.getColumnIndex(columns[3]));
				long time = cursor.getLong(cursor.getColumnIndex(columns[4]));
				String record_type = cursor.getString(cursor.getColumnIndex(columns[5]));
				String detail = cursor.getString(cursor.getColumnIndex(columns[6]));
				// The Result is rebuilt without raw bytes or result points, and its timestamp is
				// the stored time. valueOf expects the enum name that addRecord stored with
				// toString and throws for any other string.
				Result result = new Result(text, null, null, BarcodeFormat.valueOf(format), time);
				records.add(new Record(id, result, _type, record_type, new Date(time), detail));
			}
		} finally {
			close(cursor, db);
		}
		return records;
	}

	public static List<Record> getRecords(Context c) {
		SQLiteOpenHelper helper = new DBHelper(c);
		List<Record> records = new ArrayList<Record>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// Runs the same projection, ordering and limit as the filtered overload, but across
			// every type.
			cursor = db.query(DBHelper.tableName, columns, null, null, null, null, DBHelper.time + " DESC", "100");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(columns[0]));
				String text = cursor.getString(cursor.getColumnIndex(columns[1]));
				String format = cursor.getString(cursor.getColumnIndex(columns[2]));
				String _type = cursor.getString(cursor.getColumnIndex(columns[3]));
				long time = cursor.getLong(cursor.getColumnIndex(columns[4]));
				String record_type = cursor.getString(cursor.getColumnIndex(columns[5]));
				String detail = cursor.getString(cursor.getColumnIndex(columns[6]));
				Result result = new Result(text, null, null, BarcodeFormat.valueOf(format), time);
				records.add(new Record(id, result, _type, record_type, new Date(time), detail));
			}
		} finally {
			close(cursor, db);
		}
		return records;
	}

	public static void addRecordDetail(Context c, long time, String detail) {
		SQLiteOpenHelper helper = new DBHelper(c);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DBHelper.detail, detail);
			// Rows are matched by their stored time in milliseconds, not by id, so every row with
			// that exact time gets the detail, and none are changed if no row matches.
			db.update(DBHelper.tableName, values, DBHelper.time + "=?", new String[] { time + "" });
		} finally {
			close(null, db);
		}
	}

	public static void deleteRecord(Context c, int id) {
		SQLiteOpenHelper helper = new DBHelper(c);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// If no row has this id, nothing is deleted and no error is raised.
			db.delete(DBHelper.tableName, DBHelper.id + "=" + id, null);
		} finally {
			close(null, db);
		}
	}

	/**
	 * add record
	 */
	public static void addRecord(Context c, Record item) {
		// When repeated records are not allowed, every row with the same text, of any type, is
		// removed first in its own database session. A rescanned code therefore moves to the top
		// with its new time.
		if (!ConfigManager.getSaveRepeatRecord(c)) {
			deletePrevious(c, item.getResult().getText());//delete the same text.
		}
		ContentValues values = new ContentValues();
		values.put(DBHelper.text, item.getResult().getText());
		values.put(DBHelper.type, item.getType());
		values.put(DBHelper.record_type, item.getRecord_type());
		// Stores the enum's toString so that BarcodeFormat.valueOf can parse it again in
		// getRecords.
		values.put(DBHelper.format, item.getResult().getBarcodeFormat().toString());
		values.put(DBHelper.time, item.getTime().getTime());
		SQLiteOpenHelper helper = new DBHelper(c);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// The values omit id, so SQLite assigns it, and they omit detail, so a new row has a
			// null detail until addRecordDetail sets it.
			db.insert(DBHelper.tableName, DBHelper.time, values);
		} finally {
			close(null, db);
		}
	}

	/**
	 * delete all record
	 */
	public static void clearRecord(Context c) {
		SQLiteOpenHelper helper = new DBHelper(c);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.delete(DBHelper.tableName, null, null);
		} finally {
			close(null, db);
		}
	}

	public static void deletePrevious(Context c, String text) {
		SQLiteOpenHelper helper = new DBHelper(c);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.delete(DBHelper.tableName, DBHelper.text + "=?", new String[] { text });
		} finally {
			close(null, db);
		}
	}

	/**
	 * Both arguments may be null, which lets the finally blocks call this even when opening the
	 * database threw before db was assigned.
	 */
	private static void close(Cursor cursor, SQLiteDatabase database) {
		if (cursor != null)
			cursor.close();
		if (database != null)
			database.close();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Returns null when r is null or when any exception occurs while encoding or drawing.
	 */
	public static Bitmap createCodeImage(Record r) {
		try {
			if (r != null) {
				MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
				BarcodeFormat format = r.getResult().getBarcodeFormat();
				Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				BitMatrix bitMatrix;
				Bitmap bitmap = null;
				// The width is fixed at 480 and the height follows each format's ratio, with the
				// cast truncating. For example, EAN_13 gives 480 / 2.26 = 212.39, so 212, and
				// CODE_128 gives 480 / 3.12 = 153.8, so 153.
				int w = 480, h = 480;
				if (format == BarcodeFormat.EAN_8) {
					h = (int) (w * 1.0 / 1.62);
				} else if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
					h = (int) (w * 1.0 / 2.26);
				} else if (format == BarcodeFormat.UPC_E) {
					h = (int) (w * 1.0 / 1.34);
				} else if (format == BarcodeFormat.CODE_128) {
					h = (int) (w * 1.0 / 3.12);
				} else if (format == BarcodeFormat.CODE_39 || format == BarcodeFormat.CODABAR) {
					h = (int) (w * 1.0 / 3.18);
				} else if (format == BarcodeFormat.CODE_93) {
					h = (int) (w * 1.0 / 2.72);
				} else if (format == BarcodeFormat.PDF_417) {
					h = (int) (w * 1.0 / 2.96);
				} else if (format == BarcodeFormat.RSS_14) {
					h = (int) (w * 1.0 / 1.84);
				} else if (format == BarcodeFormat.RSS_EXPANDED) {
					h = (int) (w * 1.0 / 2.375);
				} else if (format == BarcodeFormat.ITF) {
					h = (int) (w * 1.0 / 4.13);
				} else if (format == BarcodeFormat.AZTEC || format == BarcodeFormat.QR_CODE
						|| format == BarcodeFormat.DATA_MATRIX) {// 正方形码
					// Aztec, QR and Data Matrix are drawn square at 480 by 480.
					h = w;
				} else {
					// Any format not listed above gets half the width, which is 240.
					h = (int) (w * 1.0 / 2);
				}
				// Formats other than the three square ones get their text printed as a caption
				// below the bars.
				if (format != BarcodeFormat.AZTEC && format != BarcodeFormat.QR_CODE
						&& format != BarcodeFormat.DATA_MATRIX) {
					bitMatrix = multiFormatWriter.encode(r.getResult().getText(), format, w, h, hints);
					// This is integer division, so a 13-character EAN-13 text gives 480 / 13 = 36
					// pixels. An empty text throws ArithmeticException, which the catch turns into
					// null.
					int textSize = w / r.result.getText().length();
					// The bitmap is made taller by textSize to leave a strip for the caption under
					// the matrix.
					bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight() + textSize,
							Bitmap.Config.ARGB_8888);
					for (int x = 0; x < bitMatrix.getWidth(); x++) {
						for (int y = 0; y < bitMatrix.getHeight(); y++) {
							bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
						}
					}
					Canvas c = new Canvas(bitmap);
					Paint p = new Paint();
					p.setTextSize(textSize);
					p.setColor(Color.BLACK);
					FontMetrics fm = p.getFontMetrics();
					// The x position centres the caption within the 480-pixel width. Because the
					// ascent is negative, the y baseline of matrix height + leading - ascent puts
					// the top of the glyphs just below the code.
					c.drawText(r.result.getText(), (w - p.measureText(r.result.getText())) / 2,
							bitMatrix.getHeight() + fm.leading - fm.ascent, p);
				} else {
					bitMatrix = multiFormatWriter.encode(r.getResult().getText(), format, w, h, hints);
					// Square codes get no caption, so the bitmap matches the matrix size exactly.
					bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
					for (int x = 0; x < bitmap.getWidth(); x++) {
						for (int y = 0; y < bitmap.getHeight(); y++) {
							bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
						}
					}
				}
				return bitmap;
			}
			return null;
		} catch (Exception e) {
			// This catches ZXing's WriterException, as well as the ArithmeticException from an
			// empty text, so callers only need to check for null.
			return null;
		}
	}

	public String getRecord_type() {
		return record_type;
	}

	public void setRecord_type(String record_type) {
		this.record_type = record_type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
