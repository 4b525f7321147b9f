/*
 * A debug screen. When the button is pressed, the typed text goes to the helper. The message
 * cursor's text fills the message line, and the result table is rebuilt from the returned cursor,
 * with a header row of column names. The helper is opened in onCreate and closed in onDestroy.
 */
package au.id.mcdonalds.ixlavia.database;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import app.energy.IxlaViaDatabaseHelper;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.Activity_base;

/**
 * Runs a typed SQL statement on the app database through IxlaViaDatabaseHelper.runRawQuery and
 * shows its message ("Success" or the error) and the rows it returned.
 */
public class AndroidDatabaseManager extends Activity_base
{
    private IxlaViaDatabaseHelper helper;
    private EditText queryText;
    private TextView messageText;
    private TableLayout resultTable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.database_manager);

        // One helper serves every query for the activity's life; onDestroy closes it.
        helper = new IxlaViaDatabaseHelper(this);

        queryText = (EditText) findViewById(R.id.etQuery);
        messageText = (TextView) findViewById(R.id.tvQueryMessage);
        resultTable = (TableLayout) findViewById(R.id.tlQueryResult);

        ((Button) findViewById(R.id.btnRunQuery)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runQuery(queryText.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        helper.close();
        super.onDestroy();
    }

    /**
     * Slot 0 of the result holds the rows (null when none came back or the query failed), slot 1
     * the message cursor with its one column "mesage".
     */
    void runQuery(String sql)
    {
        // The list is raw, so each slot is cast to Cursor below.
        ArrayList result = helper.runRawQuery(sql);
        Cursor rows = (Cursor) result.get(0);
        Cursor message = (Cursor) result.get(1);

        // The cursor starts before its first row, so it must be moved before getString; it is
        // closed as soon as the text is read.
        message.moveToFirst();
        messageText.setText(message.getString(message.getColumnIndexOrThrow("mesage")));
        message.close();

        // Cleared before every run, so a query that returns no cursor leaves an empty table under
        // its message.
        resultTable.removeAllViews();
        if (rows != null)
        {
            TableRow header = new TableRow(this);
            for (String name : rows.getColumnNames())
            {
                header.addView(cell(name));
            }
            resultTable.addView(header);

            // A query with zero rows still shows its header row, since the loop body never runs.
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext())
            {
                TableRow tableRow = new TableRow(this);
                for (int n = 0; n < rows.getColumnCount(); n++)
                {
                    // BLOB columns are shown as the placeholder "(blob)" instead of being read as
                    // text; every other type goes through getString.
                    tableRow.addView(cell(rows.getType(n) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : rows.getString(n)));
                }
                resultTable.addView(tableRow);
            }
            rows.close();
        }
    }

    private TextView cell(String text)
    {
        TextView view = new TextView(this);
        // Padding is left 4, top 2, right 12, bottom 2; the wider right gap separates adjacent
        // columns.
        view.setPadding(4, 2, 12, 2);
        view.setText(text);
        return view;
    }
}
