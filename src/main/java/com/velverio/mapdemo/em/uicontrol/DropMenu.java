/*
 * Turns a clickable view into a drop-down that lists string entries in a popup under a TextView.
 * Picking a different entry tells the listener its index, then makes it the current selection and
 * shows its text in the TextView. The popup is built on the first click and reused after that.
 * setSelection changes only the shown text and index, and never calls the listener.
 */
package com.velverio.mapdemo.em.uicontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.velverio.emei.R;

public class DropMenu implements OnClickListener, OnDismissListener,
        OnItemClickListener
{
    /**
     * Receives the index into the content array of a newly chosen entry.
     */
    public interface OnSelectedMapListener
    {
        public void onSelectMap(int ix);
    }

    private Context _context;

    private String[] _menuContent;

    private View _menuView;

    private ListView _listSelect;

    private PopupWindow _popMenu;

    private TextView _baseText;

    private OnSelectedMapListener _listener;

    /**
     * Index of the entry now shown; a click on this row does not call the listener again.
     */
    private int _selectedIndex;

    private LayoutInflater _layoutInflater;

    public DropMenu(String[] content,
            OnSelectedMapListener listener, Context context, View parentView,
            TextView baseText)
    {
        _menuContent = content;
        _listener = listener;
        _baseText = baseText;
        _context = context;
        // Clicks anywhere on the parent view open the popup, not only clicks on the TextView.
        parentView.setOnClickListener(this);
        _layoutInflater = LayoutInflater.from(_context);
        // Index 0 is read here, so an empty content array throws when the menu is built.
        setSelection(0);
    }

    @Override
    public void onClick(View v)
    {
        _show();
    }

    @Override
    public void onDismiss()
    {
    }

    public void setSelection(int pos)
    {
        _selectedIndex = pos;
        // pos must be a valid index into the content array, or the array access throws.
        _baseText.setText(_menuContent[pos]);
    }

    private PopupWindow _initPopView()
    {
        _menuView = _layoutInflater.inflate(R.layout.pop_em_spinner, null);
        _listSelect = (ListView)_menuView.findViewById(R.id.list_select);
        _listSelect.setAdapter(new MenuAdapter());
        _listSelect.setOnItemClickListener(this);
        // The final true makes the popup focusable, so it takes key and touch input while open.
        PopupWindow result = new PopupWindow(_menuView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        result.setFocusable(true);
        // Outside-touchable together with a background drawable lets a touch outside the list
        // dismiss the popup.
        result.setOutsideTouchable(true);
        result.setBackgroundDrawable(_context.getResources().getDrawable(
                R.drawable.shape_pop_panel));
        result.setOnDismissListener(this);
        return result;
    }

    private void _show()
    {
        // The popup is created lazily on first use.
        if (_popMenu == null)
        {
            _popMenu = _initPopView();
        }
        int[] location = new int[2];
        _baseText.getLocationOnScreen(location);
        _popMenu.showAsDropDown(_baseText);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        if (pos != _selectedIndex)
        {
            // The listener runs before setSelection, so during the callback the base text and
            // _selectedIndex still hold the previous choice.
            _listener.onSelectMap(pos);
            setSelection(pos);
        }
        // The popup closes on every row click, including a click on the current entry.
        _popMenu.dismiss();
    }

    private class MenuAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return _menuContent.length;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused and only its label is rewritten.
            if (convertView == null)
            {
                convertView = _layoutInflater.inflate(
                        R.layout.spinner_item_em_menu, null);
            }
            TextView lableItem = (TextView)convertView
                    .findViewById(R.id.lable_item);
            lableItem.setText(_menuContent[position]);
            return convertView;
        }
    }
}
