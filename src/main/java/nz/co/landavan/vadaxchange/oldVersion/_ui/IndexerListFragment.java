/*
 * Abstract list fragment that serves as the listener for an index strip, showing a letter
 * indicator while the strip is touched. onSelect is left to subclasses to implement.
 */
package nz.co.landavan.vadaxchange.oldVersion._ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

public abstract class IndexerListFragment extends SherlockListFragment implements IndexerView.IndexerViewListener
{
    /**
     * Overlay showing the letter under the finger: made visible on enter, updated on each change,
     * and set to GONE on exit so it takes no space.
     */
    private TextView indicator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onEnter()
    {
        indicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChange(char alpha)
    {
        indicator.setText(String.valueOf(alpha));
    }

    @Override
    public void onExit()
    {
        indicator.setVisibility(View.GONE);
    }
}
