/*
 * Filename filter that accepts a name when it contains .cfg anywhere, so both a.cfg and a.cfg.bak
 * pass.
 */
package sk.belrator.cartracker.activities;

import java.io.File;
import java.io.FilenameFilter;

final class ConfigFileFilter implements FilenameFilter
{
	final PrefManagerActivity activity;

	ConfigFileFilter(PrefManagerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean accept(File dir, String name)
	{
		return name.contains(".cfg");
	}
}
