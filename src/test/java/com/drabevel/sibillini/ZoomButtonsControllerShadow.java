package com.drabevel.sibillini;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host configuration for Robolectric: its own shadow of ZoomButtonsController skips the real
 * constructor, so osmdroid's MapView.setBuiltInZoomControls(true) fails. This one runs it.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsControllerShadow {
	@RealObject
	ZoomButtonsController real;

	@Implementation
	protected void __constructor__(View ownerView) {
		Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, ownerView));
	}
}
