/*
 * Works like a string drop-down, but its entries are integer radii from a resource array, shown
 * with a unit string from resources. Each selection is written to AppPreference as the search
 * radius. At construction the saved radius is matched against the array to pick the starting
 * entry. A new choice is saved first, then the listener gets the radius value, not its index.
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
import com.velverio.mapdemo.em.data.AppPreference;

public class SearchRadiusDropMenu implements OnClickListener, OnDismissListener,
        OnItemClickListener
{
    public interface OnSelectedSearchRadiusListener
    {
        public void onSelectSearchRadius(int radius);
    }

    private Context _context;

    private int[] _menuContent;

    private View _menuView;

    private ListView _listSelect;

    private PopupWindow _popMenu;

    private TextView _baseText;

    private OnSelectedSearchRadiusListener _selectListener;

    private LayoutInflater _layoutInflater;

    private int _selectedIndex;

    /**
     * Read once in the constructor and added after every radius by _makeMenuText.
     */
    private final String DIST_UNIT;

    public SearchRadiusDropMenu(
            OnSelectedSearchRadiusListener selectListener,
            Context context,
            View parentView,
            TextView baseText)
    {
        _selectListener = selectListener;
        _baseText = baseText;
        _context = context;
        // Must be set before _initWork, because setSelection formats the base text with this unit.
        DIST_UNIT = _context.getResources().getString(R.string.lable_distance_unit);
        parentView.setOnClickListener(this);
        _initWork();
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

    // Selecting an entry also stores it as the saved search radius.
    public void setSelection(int pos)
    {
        _selectedIndex = pos;
        _baseText.setText(_makeMenuText(_menuContent[pos]));
        // This also runs during construction, so if the saved radius is not in the array, the
        // first entry replaces it in preferences.
        AppPreference.setSearchRadius(_context, _menuContent[pos]);
    }

    // Preselects the saved radius, falling back to the first entry.
    private void _initWork()
    {
        _layoutInflater = LayoutInflater.from(_context);
        // The radii come from a resource array, so this array sets both the order of the list and
        // the values that can be saved.
        _menuContent = _context.getResources().getIntArray(R.array.search_radius);
        int radius = AppPreference.getSearchRadius(_context);
        int len = _menuContent.length;
        // With radii {500, 1000, 2000}, a saved 1000 selects index 1. A saved 700 matches nothing,
        // so the loop falls through to index 0 and 500 is saved.
        for (int i = 0; i < len; i++)
        {
            if (_menuContent[i] == radius)
            {
                setSelection(i);
                return;
            }
        }
        // An empty resource array makes this throw.
        setSelection(0);
    }

    private PopupWindow _initPopView()
    {
        _menuView = _layoutInflater.inflate(R.layout.pop_em_spinner, null);
        _listSelect = (ListView)_menuView.findViewById(R.id.list_select);
        _listSelect.setAdapter(new MenuAdapter());
        _listSelect.setOnItemClickListener(this);
        PopupWindow result = new PopupWindow(
                _menuView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        result.setFocusable(true);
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
            // Saving first means the preference already holds the new radius when the listener
            // runs; the listener gets the radius value itself.
            setSelection(pos);
            _selectListener.onSelectSearchRadius(_menuContent[pos]);
        }
        // A click on the current entry only closes the popup, with no preference write or
        // callback.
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
            if (convertView == null)
            {
                convertView = _layoutInflater.inflate(
                        R.layout.spinner_item_em_menu, null);
            }
            TextView lableItem = (TextView)convertView
                    .findViewById(R.id.lable_item);
            // Rows use the same formatting as the base text, so a row and the chosen label read
            // the same.
            lableItem.setText(_makeMenuText(_menuContent[position]));
            return convertView;
        }
    }

    private String _makeMenuText(int distance)
    {
        // A radius of 500 gives "500" followed directly by the unit string, with no space added.
        return String.format("%d%s", distance, DIST_UNIT);
    }
}
