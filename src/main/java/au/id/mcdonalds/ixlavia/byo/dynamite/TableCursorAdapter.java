/*
 * Shows the cursor returned by settings.queryCache() as a table of up to seven text columns, read
 * from col1Text to col7Text. getColumnTitle names the headers: position 1 is the date column,
 * titled by column type or day group, and higher positions take the matching series label. newView
 * inflates each row and zeroes the weight of columns 2 to 7 that have no series. bindView parses
 * col1Text and reprints it in a format chosen from column type, day group and preferences, while
 * the other six values are copied as they are.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.byo.ColumnType;
import app.byo.Series;
import app.energy.AppDatabase;
import app.graph2.ColumnCache;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class TableCursorAdapter extends CursorAdapter {

    ApplicationContext app;
    public ColumnCache settings;
    
    public TableCursorAdapter(Context context, int flags, ColumnCache settings)
    {
         // settings must be non-null, since its queryCache supplies the cursor before any field is
         // set.
         super(context, settings.queryCache(), flags);
         // The context must be the ApplicationContext instance, or the cast throws
         // ClassCastException. Its preferences drive the date formats in bindView.
         this.app = (ApplicationContext)context;
         new AppDatabase(this.app);
         this.settings = settings;
    }
    
    public String getColumnTitle(int position)
    {
    	// The title stays empty when nothing matches, for example position 1 on a DAYGROUP column
    	// whose day group is not WEEK, MONTH or YEAR.
    	String title = "";
    	
    	if (position == 1) {

    		if (settings.settings.getColumnType().equals(ColumnType.INTRADAY))
    			title = "Time";
    		
    		if (settings.settings.getColumnType().equals(ColumnType.DAILY))
    			title = "Day"; 

    		if (settings.settings.getColumnType().equals(ColumnType.DAYGROUP))
    		{
    	        if (settings.dayGroupType.equals(SummaryPeriod.WEEK))
    	        	title = "Week"; 
    	        
    	        if (settings.dayGroupType.equals(SummaryPeriod.MONTH))
    	        	title = "Month";
    	        
    	        if (settings.dayGroupType.equals(SummaryPeriod.YEAR))
    	        	title = "Year";
    		}
    	}
    	else {
    		
    		// Other positions map to series by the same number newView uses: 2 for tv_column62, up
    		// to 7 for tv_column67.
    		Series serie = settings.settings.findSeries(position);
        	if (serie != null)
        		title = serie.getLabel();
    	}
    	
    	return title;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) 
    {
        TextView col1 = (TextView) view.findViewById(R.id.tv_column61);
        TextView col2 = (TextView) view.findViewById(R.id.tv_column62);
        TextView col3 = (TextView) view.findViewById(R.id.tv_column63);
        TextView col4 = (TextView) view.findViewById(R.id.tv_column64);
        TextView col5 = (TextView) view.findViewById(R.id.tv_column65);
        TextView col6 = (TextView) view.findViewById(R.id.tv_column66);
        TextView col7 = (TextView) view.findViewById(R.id.tv_column67);
        
        /** The values get laid out differently based on what the data summary period is */
        DateTimeFormatter chunkType = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");
        // targetType is picked by column type and, for day groups, by dayGroupType. Intraday rows
        // show a time, daily and weekly rows a short date, monthly rows a short month, and yearly
        // rows only the year.
        DateTimeFormatter targetType;
        
        if (ColumnType.INTRADAY.equals(settings.settings.getColumnType())) {
        	// Each format code is read from an int preference whose default, like the pattern
        	// itself, comes from d_2 calls. The formatter is rebuilt for every bound row.
        	int code = this.app.getIntPref("prefGlobal_TimeFormat", androidx.room.d_2.X(androidx.room.d_2.U()));
			targetType = DateTimeFormat.forPattern(androidx.room.d_2.W(androidx.room.d_2.T(code)));
        }
        else {
        	if (ColumnType.DAILY.equals(settings.settings.getColumnType())) { 
        		int code = this.app.getIntPref("prefGlobal_ShortDateFormat", androidx.room.d_2.N(androidx.room.d_2.K()));
        		targetType = DateTimeFormat.forPattern(androidx.room.d_2.M(androidx.room.d_2.J(code)));
        	}
        	else {
        		// Day groups other than WEEK, MONTH and YEAR fall back to the short date format,
        		// the same as WEEK.
        		switch (settings.dayGroupType) {
					case WEEK:
						int codeW = this.app.getIntPref("prefGlobal_ShortDateFormat", androidx.room.d_2.N(androidx.room.d_2.K()));
		        		targetType = DateTimeFormat.forPattern(androidx.room.d_2.M(androidx.room.d_2.J(codeW)));
						break;
					case MONTH:
						int codeM = this.app.getIntPref("prefGlobal_ShortMonthFormat", androidx.room.d_2.S(androidx.room.d_2.P()));
		        		targetType = DateTimeFormat.forPattern(androidx.room.d_2.R(androidx.room.d_2.O(codeM)));
						break;
					case YEAR:
						targetType = DateTimeFormat.forPattern("yyyy");
						break;
					default:
						int codeZ = this.app.getIntPref("prefGlobal_ShortDateFormat", androidx.room.d_2.N(androidx.room.d_2.K()));
		        		targetType = DateTimeFormat.forPattern(androidx.room.d_2.M(androidx.room.d_2.J(codeZ)));
						break;
        		}
        	}
        }
        
        // col1Text must match yyyyMMdd HH:mm:ss exactly, because Joda's parseDateTime throws
        // IllegalArgumentException on any other text.
        String csvDate = cursor.getString(cursor.getColumnIndexOrThrow("col1Text"));
        col1.setText(targetType.print(chunkType.parseDateTime(csvDate)));
        
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor needs all seven text columns, even those newView has collapsed.
        col2.setText(cursor.getString(cursor.getColumnIndexOrThrow("col2Text")));
        col3.setText(cursor.getString(cursor.getColumnIndexOrThrow("col3Text")));
        col4.setText(cursor.getString(cursor.getColumnIndexOrThrow("col4Text")));
        col5.setText(cursor.getString(cursor.getColumnIndexOrThrow("col5Text")));
        col6.setText(cursor.getString(cursor.getColumnIndexOrThrow("col6Text")));
        col7.setText(cursor.getString(cursor.getColumnIndexOrThrow("col7Text")));
        
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
         
         LayoutInflater inflater = LayoutInflater.from(context);

         View v = inflater.inflate(R.layout.dynamite_6_row, parent, false);

         // Columns without a series take no width
         LinearLayout.LayoutParams p;
         // Column 1 always keeps its weight. Weights are set only in newView, so recycled rows
         // keep the layout chosen when they were first inflated; this holds while the series in
         // settings stay the same.
         p = (LinearLayout.LayoutParams)((TextView) v.findViewById(R.id.tv_column62)).getLayoutParams(); if (settings.settings.findSeries(2) == null) p.weight = 0;
         p = (LinearLayout.LayoutParams)((TextView) v.findViewById(R.id.tv_column63)).getLayoutParams(); if (settings.settings.findSeries(3) == null) p.weight = 0;
         p = (LinearLayout.LayoutParams)((TextView) v.findViewById(R.id.tv_column64)).getLayoutParams(); if (settings.settings.findSeries(4) == null) p.weight = 0;
         p = (LinearLayout.LayoutParams)((TextView) v.findViewById(R.id.tv_column65)).getLayoutParams(); if (settings.settings.findSeries(5) == null) p.weight = 0;
         p = (LinearLayout.LayoutParams)((TextView) v.findViewById(R.id.tv_column66)).getLayoutParams(); if (settings.settings.findSeries(6) == null) p.weight = 0;
         p = (LinearLayout.LayoutParams)((TextView) v.findViewById(R.id.tv_column67)).getLayoutParams(); if (settings.settings.findSeries(7) == null) p.weight = 0;
          
         return v;
    }
   
}
