// Stand-in for ODA Teigha's callback interface (com.opendesign.android.IRelaunchActivity), which is
// not served: the screen hosting the DWG view relaunches itself when the CAD library asks for it.
package com.opendesign.android;

public interface IRelaunchActivity {
    void relaunchActivity();
}
