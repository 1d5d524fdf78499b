/*
 * Serves as a base activity that loads app settings on creation, fires a one-time onFirstFocus
 * hook, sends back presses to an exit ad, and runs a single permission request flow.
 * requestAppPermission stores the permission, request code, messages and callback in fields that
 * the result handlers read later. A denial leads to one of two dialogs: ask again when a rationale
 * should be shown, otherwise offer the app's settings page. Outcomes go to the overridable
 * onPermissionGranted and onPermissionDenied hooks and to the optional callback.
 */
package com.zallalin.aplication.template;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.settings.SettingsParser;
import com.zallalin.aplication.template.start.AdsManager;

public class MasterAppCombatActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared by the first focus change, so onFirstFocus runs once per
     * activity instance.
     */
    boolean firstFocus;
    /**
     * These fields describe the one pending request; each call to requestAppPermission overwrites
     * them, so only the latest request code is handled.
     */
    BaseActivity.PermissionCallback permissionCallback;
    boolean permissionGranted = false;
    private int requestCode;
    private String permissionName;
    private String rationaleMessage;
    private String settingsMessage;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // Settings are loaded before the rest of a subclass's onCreate runs, as in CameraActivity,
        // which calls super first.
        loadSettings();
        firstFocus = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires on the first focus change whether hasFocus is true or false.
        if (firstFocus) {
            onFirstFocus();
            firstFocus = false;
        }
    }

    /**
     * Empty hook for subclasses to do work once the window first changes focus.
     */
    protected void onFirstFocus() {
    }

    protected void loadSettings() {
        SettingsParser parser = new SettingsParser(getApplicationContext());
        // Any failure is printed and swallowed, so the activity still starts when settings cannot
        // be loaded.
        try {
            parser.loadSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run here; what happens next
        // is up to showExitAd.
        AdsManager.getInstance(this).showExitAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, and only for the stored request code; an empty array does
        // nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // call callback functions
                if(requestCode == this.requestCode){
                    onPermissionGranted(this.permissionName, this.requestCode);
                    if(this.permissionCallback != null)
                        this.permissionCallback.onGranted();
                }
            } else if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if(requestCode == this.requestCode) {
                    // When a rationale should be shown, the dialog offers to ask again; otherwise
                    // it offers the app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissionName)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(this.rationaleMessage);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MasterAppCombatActivity.this, new String[]{MasterAppCombatActivity.this.permissionName}, MasterAppCombatActivity.this.requestCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onPermissionDenied(MasterAppCombatActivity.this.permissionName, MasterAppCombatActivity.this.requestCode);
                                if(MasterAppCombatActivity.this.permissionCallback != null)
                                    MasterAppCombatActivity.this.permissionCallback.onDenied();
                            }
                        });
                        builder.show();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(this.settingsMessage);
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // The stored request code is reused so onActivityResult can
                                // recognise the return from settings.
                                startActivityForResult(intent, MasterAppCombatActivity.this.requestCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onPermissionDenied(MasterAppCombatActivity.this.permissionName, MasterAppCombatActivity.this.requestCode);
                                if(MasterAppCombatActivity.this.permissionCallback != null)
                                    MasterAppCombatActivity.this.permissionCallback.onDenied();
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only onPermissionGranted is told here; permissionCallback is not called, and nothing is
        // reported if the permission is still missing.
        if(requestCode == this.requestCode){
            if (ContextCompat.checkSelfPermission(this, this.permissionName)
                    == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(this.permissionName, this.requestCode);
            }
        }
    }

    /**
     * Keeps this one permission request for the result handlers above and asks for it. When it is
     * already granted, the grant is reported at once.
     */
    public void requestAppPermission(String permissionName, int requestCode, String rationaleMessage,
                                     String settingsMessage, BaseActivity.PermissionCallback permissionCallback) {
        this.permissionName = permissionName;
        this.requestCode = requestCode;
        this.rationaleMessage = rationaleMessage;
        this.settingsMessage = settingsMessage;
        this.permissionCallback = permissionCallback;
        permissionGranted = ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            onPermissionGranted(permissionName, requestCode);
            if (permissionCallback != null)
                permissionCallback.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permissionName}, requestCode);
        }
    }

    /**
     * Empty hooks that subclasses override to react to the outcome of the stored request.
     */
    protected void onPermissionGranted(final String permissionName, final int requestCode){

    }

    protected void onPermissionDenied(final String permissionName, final int requestCode){

    }

}
