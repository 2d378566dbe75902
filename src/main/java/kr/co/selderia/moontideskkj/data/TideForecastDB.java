/*
 * Opens the local SQLite cache file tf_cache.s3db at version 1 and builds its tables by running
 * each statement of the create.sql asset. onCreate and both initializeSchema methods share that
 * asset runner.
 */
package kr.co.selderia.moontideskkj.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DB OPEN Helper
 */
public class TideForecastDB extends SQLiteOpenHelper {
    /**
     * Kept for asset access in executeSqlAsset; set once by the constructor.
     */
    Context context = null;

    /**
     * 생성자
     */
    public TideForecastDB(Context context) {
        super(context, "tf_cache.s3db", null, 1);
        this.context = context;
    }

    /**
     * execute queries which are wrote in SQL file.
     */
    private void executeSqlAsset(SQLiteDatabase db, String assetPath) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        AssetManager assetManager = context.getAssets();

        try {
            InputStream is = assetManager.open(assetPath);

            int readLen;
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }

            os.close();
            is.close();

            // Each ';' ends a statement, so the script must not use ';' inside a statement; empty
            // pieces, such as the one after the final ';', are skipped.
            String[] sqls = os.toString().split(";");

            for (int i = 0; i < sqls.length; ++i) {
                String sql = sqls[i].trim();

                if (sql.length() > 0) {
                    db.execSQL(sql + ";");
                }
            }
        } catch (IOException e) {
            // A read or SQL failure is only printed; statements already executed stay applied.
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * create database by schema.
     */
    public void initializeSchema() {
        // Opens the database, which runs onCreate first if the file does not yet exist.
        SQLiteDatabase db = this.getWritableDatabase();
        initializeSchema(db);
        db.close();
    }

    /**
     * create database by schema.
     */
    public void initializeSchema(SQLiteDatabase db) {
        executeSqlAsset(db, "create.sql");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeSqlAsset(db, "create.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
