/*
 * Shows one branch location on a Google map. onCreate sets the layout, and only when Google Play
 * services report success does init request the map asynchronously and read a serialized Branch
 * from the launching intent, keyed by the Branch class name. onMapReady then places a titled
 * marker at the branch's parsed coordinates and centers the camera on it. Without a Branch extra,
 * the map stays empty.
 */
package com.drateto.trade.secarea;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drateto.trade.R;
import com.drateto.variable.utility.ToastUtility;

import java.io.Serializable;

/**
 * @desc 地圖顯示 分公司版
 *
 */
public class ShowBranchMapV2 extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request code handed to the Play services error dialog that isServicesOK shows for a
     * resolvable error.
     */
    private static final int ERROR_DIALOG_REQUEST = 9001;
    Branch branch;


    private void init() {
        // Assumes the layout holds a SupportMapFragment with id map; a missing fragment gives null
        // and a NullPointerException here.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        //接收營業點位置資訊
        branch = (Branch) getIntent().getSerializableExtra(Branch.class.getName());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview_v4);

        if (isServicesOK()) {
            init();
        }
    }


    /**
     * Coordinates are kept as strings, so whoever fills this must supply text that
     * Double.parseDouble accepts, such as "25.033".
     */
    public static class Branch implements Serializable {
        public String mName;
        public String mAddress;
        public String mLatitude;
        public String mLongitude;
        public String mTelephone;
        public String mNumber;
    }

    /**
     * 確認裝置版本是否符合 及 google version 是否存在
     *
     * @return boolean
     */
    public boolean isServicesOK() {
        // Both failure branches return false, so init is skipped and no map loads: a resolvable
        // error shows the platform dialog, any other error only a toast.
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ShowBranchMapV2.this);
        if (available == ConnectionResult.SUCCESS) {
            return true;
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(ShowBranchMapV2.this, available, ERROR_DIALOG_REQUEST);
            dialog.show();
        } else {
            ToastUtility.showMessage(ShowBranchMapV2.this, "無法使用地圖");
        }
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (branch != null) {
            // A null or non-numeric latitude or longitude throws here, before any marker is added.
            LatLng position = new LatLng(Double.parseDouble(branch.mLatitude), Double.parseDouble(branch.mLongitude));

            googleMap.addMarker(new MarkerOptions()
                    .position(position)
                    .title(branch.mName)
                    .snippet(branch.mAddress));
            // Zoom level 17 frames the single marker at street scale.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
        }
    }
}
