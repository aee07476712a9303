/*
 * Builds the side drawer with bus, tram and minibus route lists, an all-routes checkbox and a
 * loading animation. onCreateView finds the views and attaches click listeners, and the host
 * activity then calls setUp to bind the DrawerLayout and toggle. Route clicks reach
 * checkBoxRouteClick, which updates the row checkboxes, reports an action to the host through
 * OnRouteActionListener and saves the checked routes as JSON under "lastroutes". RouteLoadTask
 * drives showLoading, showRoutes and hideLoading, and MainActivity.restoreRoutes re-checks saved
 * routes through checkRoute.
 */
package com.ralbevo.bus3012;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment
{

	/**
	 * Static, so it is shared across instances. When true, saveSelectedRoutes stores an empty
	 * string; a show-only click clears it.
	 */
	public static boolean showAllRoutes = true;
	/**
	 * Set by MainActivity when the last selected route is hidden, and cleared on every route
	 * click.
	 */
	public static boolean noRoutesSelected = false;
	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * The host activity, set in onAttach and cleared in onDetach; selectRoute does nothing while
	 * it is null.
	 */
	private OnRouteActionListener callbacks;
	ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private View drawerView;
	/**
	 * Only saved to and restored from instance state in this class.
	 */
	private int selectedPosition = 0;
	private FrameLayout rootView;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	ListView busList;
	ListView tramList;
	ListView mtaxiList;
	CheckBox allRoutesCheckBox;

	private ActionBar getDrawerActionBar()
	{
		return getActivity().getActionBar();
	}

	/**
	 * Needs onCreateView to have run, since loadingAnimation and loadingImage are set there.
	 */
	public void hideLoading(){
		loadingAnimation.stop();
		loadingImage.setVisibility(View.GONE);
	}

	public void setUp(int fragmentId, DrawerLayout layout)
	{
		// fragmentId names the drawer's own view in the activity layout; isDrawerOpen checks that
		// view.
		drawerView = getActivity().findViewById(fragmentId);
		drawerLayout = layout;
		
		
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		ActionBar bar = getDrawerActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		

		// Registered as the drawer listener below and asked first in onOptionsItemSelected.
		drawerToggle = new DrawerToggle(this,getActivity(),drawerLayout,
		R.drawable.ic_drawer, R.string.navigation_drawer_open,R.string.navigation_drawer_close);

		// Defer code dependent on restoration of previous instance state.
		drawerLayout.post(new DrawerSyncRunnable(this));

		drawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * routeType 0 selects the bus list, 1 the tram list, and anything else the minibus list. The
	 * check is posted to the list so it runs after pending layout.
	 */
	public void checkRoute(String routeName, int routeType)
	{

		// The list fields are set in onCreateView, so this must run after it.
		ListView list;
		if(routeType == 0){
			list = busList;
		}else
			if(routeType == 1){
				list = tramList;
			}else{
				list = mtaxiList;
			}

		list.post(new CheckRouteRunnable(this,list,routeName));
	}
	/**
	 * Here type is 1-based (1 bus, 2 tram, 3 minibus), unlike the 0-based routeType. Other
	 * values are ignored.
	 */
	public void showRoutes(ArrayList<Route> itemlist, int type)
	{
		// Built before the type check, so an unknown type simply discards the adapter.
		RouteAdapter adapter = new RouteAdapter(getDrawerActionBar().getThemedContext(), itemlist);

		if (type == 1)
		{
			busList.setAdapter(adapter);
			NetworkUtils.setListViewHeight(busList);
		}else if(type == 2)
		{
			tramList.setAdapter(adapter);
			NetworkUtils.setListViewHeight(tramList);
		}
		else if(type == 3)
		{
			mtaxiList.setAdapter(adapter);
			NetworkUtils.setListViewHeight(mtaxiList);

		}

	}
	

	public void showLoading(){
		loadingAnimation.start();
		loadingImage.setVisibility(View.VISIBLE);
	}

	public boolean isDrawerOpen()
	{
		// False before setUp, while drawerLayout is still null.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Fails fast with a clearer message when the host does not implement the listener.
			callbacks = (OnRouteActionListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must implement OnRouteActionListener.");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// drawerToggle is set in setUp, which must have run before a configuration change arrives.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null){selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Complements MainActivity.onCreateOptionsMenu, which inflates the menu only while the
		// drawer is closed.
		if (drawerLayout != null && isDrawerOpen()){
			inflater.inflate(R.menu.main, menu);
		}
		
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (FrameLayout)inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		busList = (ListView)rootView.findViewById(R.id.listViewBus);
		tramList = (ListView)rootView.findViewById(R.id.listViewTram);
		mtaxiList = (ListView)rootView.findViewById(R.id.listViewMtaxi);
		allRoutesCheckBox = (CheckBox)rootView.findViewById(R.id.checkBoxAllRoute);

		loadingImage = (ImageView)rootView.findViewById(R.id.imgLoad);
		loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
		// The animation starts as soon as the view exists; hideLoading stops it when the route
		// load finishes.
		loadingAnimation.start();
		busList.setOnItemClickListener(new BusListClickListener(this));
		tramList.setOnItemClickListener(new TramListClickListener(this));
		mtaxiList.setOnItemClickListener(new MtaxiListClickListener(this));
		allRoutesCheckBox.setOnClickListener(new SelectAllClickListener(this));
		return rootView;
	}



	/**
	 * When isAll is true, the clicked route is shown alone (action 0). Otherwise its checkbox
	 * toggles and sends show also (1) or hide also (4). Route type is 0 bus, 1 tram, 2 minibus,
	 * and 0 for any other list.
	 */
	void checkBoxRouteClick(ListView listView, int position, boolean isAll){
		Log.e("busapp","Pos: "+ position);
		// Any route click clears this flag, even one that hides the route.
		noRoutesSelected = false;
		// A list that is none of the three keeps type 0.
		int routeType = 0;// 0 - bus, 1 - tram, 2 - minibus

		if(listView == busList){
			routeType = 0;
		}else if(listView == tramList){
			routeType = 1;
		}else if(listView == mtaxiList){
			routeType = 2;
		}


		if(!isAll){
			
			CheckBox routeCheckBox = (CheckBox) listView.getChildAt(position).findViewById(R.id.checkBoxRoute);
			// Toggles the row's box: an unchecked box becomes checked and sends show also (1), a
			// checked one sends hide also (4). The name sent is the checkbox text, which
			// MainActivity prefixes by type.
			boolean checkState = !routeCheckBox.isChecked();
			routeCheckBox.setChecked(checkState);
			if(checkState){
				selectRoute(routeCheckBox.getText().toString(), routeType,1); // Show Also
			}else{
				selectRoute(routeCheckBox.getText().toString(), routeType,4); // Hide Also
			}


			Log.e("busapp", "navItemClick "
			+ routeCheckBox.getText());
			saveSelectedRoutes();

		}		else // Show only the clicked route
		{

			CheckBox clickedCheckBox = (CheckBox) listView.getChildAt(position).findViewById(R.id.checkBoxRoute);
			selectRoute(clickedCheckBox.getText().toString(), routeType,0);
			// Clearing showAllRoutes before saving matters: while it is true, saveSelectedRoutes
			// would store an empty string instead of the single route.
			allRoutesCheckBox.setChecked(false);
			showAllRoutes = false;
			
	         // Across all three lists only the clicked row stays checked. For example, show-only
	         // on tram row 2 unchecks every bus and minibus box and every tram box except index 2,
	         // so the saved JSON holds one route with type 1.
	         for (int index = 0; index < busList.getChildCount(); index++) { 
	        	 CheckBox routeCheckBox = (CheckBox) busList.getChildAt(index).findViewById(R.id.checkBoxRoute);
	             if (listView == busList && position == index)
	             {
	            	 routeCheckBox.setChecked(true);
	             }
	             else     
	            	 routeCheckBox.setChecked(false);
	         }
	         for (int index = 0; index < tramList.getChildCount(); index++) { 
	        	 CheckBox routeCheckBox = (CheckBox) tramList.getChildAt(index).findViewById(R.id.checkBoxRoute);
	             if (listView == tramList && position == index)
	             {
	            	 routeCheckBox.setChecked(true);
	             }
	             else     
	            	 routeCheckBox.setChecked(false);
	         }
	         for (int index = 0; index < mtaxiList.getChildCount(); index++) { 
	        	 CheckBox routeCheckBox = (CheckBox) mtaxiList.getChildAt(index).findViewById(R.id.checkBoxRoute);
	             if (listView == mtaxiList && position == index)
	             {
	            	 routeCheckBox.setChecked(true);
	             }
	             else     
	            	 routeCheckBox.setChecked(false);
	         }
	         
			saveSelectedRoutes();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// After detach, selectRoute sees null and sends nothing.
		callbacks = null;
	}

	void selectRoute(String routeName, int routeType,int clickType)
	{
		if (callbacks != null){ 
			callbacks.onRouteChanged(routeName, routeType,clickType);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer toggle is asked first and consumes the items it handles.
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		if (item.getItemId() == R.id.action_settings)
		{
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	final void saveSelectedRoutes(){
		// getActivity must be non-null, so this works only while the fragment is attached; commit
		// writes synchronously.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (showAllRoutes)
		{
			preferences.edit().putString("lastroutes", "").commit(); 
		}
		else
		{
			ArrayList<Route> checkedRoutes = new ArrayList<Route>();
			// Only laid-out child rows are read, and null children are skipped. Types 0, 1 and 2
			// match the list that checkRoute picks for each type.
			for (int index = 0; index < busList.getChildCount(); index++) { 
				
				View childView = busList.getChildAt(index);
				if (childView != null)
				{
					CheckBox checkBox = (CheckBox)childView.findViewById(R.id.checkBoxRoute); 
					if (checkBox.isChecked())
						checkedRoutes.add(new Route(checkBox.getText().toString(), 0));
				}
			}
			for (int index = 0; index < tramList.getChildCount(); index++) { 
				
				View childView = tramList.getChildAt(index);
				if (childView != null)
				{
					CheckBox checkBox = (CheckBox)childView.findViewById(R.id.checkBoxRoute); 
					if (checkBox.isChecked())
						checkedRoutes.add(new Route(checkBox.getText().toString(), 1));
				}

			}
			for (int index = 0; index < mtaxiList.getChildCount(); index++) { 
				
				View childView = mtaxiList.getChildAt(index);
				if (childView != null)
				{
					CheckBox checkBox = (CheckBox)childView.findViewById(R.id.checkBoxRoute); 
					if (checkBox.isChecked())
						checkedRoutes.add(new Route(checkBox.getText().toString(), 2));
				}

			}
			// When no box is checked, it stores the same empty string as show-all, which
			// restoreRoutes treats as nothing to restore.
			if (checkedRoutes.size() == 0)
			{
				preferences.edit().putString("lastroutes", "").commit(); 
			}else{
				Gson gson = new Gson();
				// Serialized as an ArrayList<Route> so restoreRoutes can read it back with the
				// matching RouteListType token.
				JsonElement element = gson.toJsonTree(checkedRoutes, new RouteListTypeToken(this).getType());
				preferences.edit().putString("lastroutes", element.toString()).commit();
			}
		}

	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
	}



}
