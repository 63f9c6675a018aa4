package com.velteno.libterms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for libterms' terms screen: one button per document (from the extras Terms puts in the
 * screen's intent); a button opens its document's link.
 */
public class TermsActivity extends Activity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        LinearLayout layout = new LinearLayout( this );
        layout.setOrientation( LinearLayout.VERTICAL );
        for ( String document : Terms.DOCUMENTS )
        {
            final String url = getIntent().getStringExtra( document );
            Button button = new Button( this );
            button.setText( getIntent().getStringExtra( document + ".text" ) );
            button.setOnClickListener( new View.OnClickListener() { public void onClick( View v ) {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
            } } );
            layout.addView( button );
        }
        setContentView( layout );
    }
}
