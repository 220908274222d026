/*
 * Builds a callout panel from a layout resource, shows it above a screen point with a title and a
 * distance label, and passes taps on its navigate button to the owning CalloutOverlay. The panel
 * is inflated with no parent, so the caller attaches the view from getLayout to a container. show
 * and hide keep the visible flag in step with the view's visibility.
 */
package com.velverio.mapdemo.em.uicontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.mapdemo.em.overlay.CalloutOverlay;

public class Callout implements OnClickListener
{
    /**
     * The inflater is used only once, in the constructor.
     */
    private LayoutInflater _inflater;
    private View _fieldCallout;
    private TextView _lableTitle;
    private TextView _lableDist;
    private ViewGroup _layout;
    
    private boolean _visible = false;
    private CalloutOverlay _overlay;
    
    public Callout(Context context, CalloutOverlay overlay)
    {
        _overlay = overlay;
        
        _inflater = LayoutInflater.from(context);
        // Inflated with a null root, so no layout params are applied and the view stays detached
        // until a caller adds it.
        _layout = (ViewGroup)_inflater.inflate(
                R.layout.panel_em_callout, null, false);
        _fieldCallout = _layout.findViewById(R.id.field_callout);
        _lableTitle = (TextView)_fieldCallout.findViewById(R.id.lable_title);
        _lableDist = (TextView)_fieldCallout.findViewById(R.id.lable_dist);
        
        _fieldCallout.findViewById(R.id.btn_navigate).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view)
    {
        // Every tap on the navigate button starts navigation; the callout itself does not hide or
        // change state here.
        _overlay.startNavigate();
    }

    public View getLayout()
    {
        return _layout;
    }
    
    // Places the callout so that its bottom center points at (x, y).
    public void moveTo(float x, float y)
    {
        // getWidth and getHeight return 0 until the panel has been measured, so an early call puts
        // its top-left at (x, y). Otherwise, with x=200 and width 121, integer division gives 60
        // and X becomes 140.
        _layout.setX(x - (_fieldCallout.getWidth() / 2));
        _layout.setY(y - _fieldCallout.getHeight());
    }
    
    public void hide()
    {
        _layout.setVisibility(View.INVISIBLE);
        _visible = false;
    }
    
    public void show(float x, float y, float dist, String title)
    {
        // Position is set before the view turns visible, so it does not appear at a stale spot
        // first.
        moveTo(x, y);
        
        _visible = true;
        _layout.setVisibility(View.VISIBLE);
        _lableTitle.setText(title);
        updateDist(dist);
    }
    
    public boolean getVisible()
    {
        return _visible;
    }
    
    public String getTitle()
    {
        return _lableTitle.getText().toString();
    }
    
    // A negative distance clears the label.
    public void updateDist(float dist)
    {
        if (dist < 0)
            _lableDist.setText("");
        else
            _lableDist.setText(String.format("%d米", (int)dist));
    }
}
