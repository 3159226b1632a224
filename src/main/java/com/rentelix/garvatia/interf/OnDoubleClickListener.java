/*
 * Callbacks that tell a double click from a single click.
 */
package com.rentelix.garvatia.interf;

import android.view.View;

public interface OnDoubleClickListener{
	
	public void OnDoubleClick(View v);

	public void	OnSingleClick(View v);
}
