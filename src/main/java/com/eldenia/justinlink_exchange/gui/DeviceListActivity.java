/*
 * Lists JustinLink peers and their jobs in one list view and copies a chosen job. Discovery and
 * each job listing run on worker threads, and show() posts every result to the main thread, where
 * _items and the adapter rows are replaced together. A tap on a job item starts copyJob; a tap on
 * any other item runs showJobs, whose result goes through show() again and so replaces the peer
 * list with that peer's jobs.
 */
package com.eldenia.justinlink_exchange.gui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.eldenia.javawsdiscovery.DeviceDiscoveryListener;
import com.eldenia.justinlink_exchange.JustinLinkClient;
import com.eldenia.justinlink_exchange.JustinLinkDevice;
import com.eldenia.justinlink_exchange.JustinLinkFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * JustinLink peers found by WS-Discovery; a tap on a peer lists its jobs, a tap on a job copies
 * the job's files into a folder of that name under the "InitialFolder" extra and closes with
 * RESULT_OK.
 */
public class DeviceListActivity extends JavadActivity implements DeviceDiscoveryListener
{
	public JustinLinkClient _client = new JustinLinkClient();
	public ArrayList<JustinLinkDevice> _items = new ArrayList<JustinLinkDevice>();
	public ArrayAdapter<String> _adapter;
	/**
	 * Bound to the main looper so worker threads can update the list and finish the screen through
	 * it.
	 */
	public Handler _handler = new Handler(Looper.getMainLooper());
	public ListView _listView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_listView = new ListView(this);
		setContentView(_listView);
		setTitle(__("JustinLink devices"));
		_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes _items; it matches the row because show() swaps _items and
				// the adapter contents in the same main-thread step.
				final JustinLinkDevice item = _items.get(position);
				if (item.type == JustinLinkDevice.Type.JOB)
					copyJob(item);
				else
					showJobs(item);
			}
		});
		new Thread(new Runnable()
		{
			public void run()
			{
				// exchangeClient runs on this worker thread; this screen is passed as the
				// discovery listener, whose two callbacks below do nothing.
				show(_client.exchangeClient(DeviceListActivity.this));
			}
		}).start();
	}

	public void show(final ArrayList<JustinLinkDevice> items)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				_items = items;
				_adapter.clear();
				for (JustinLinkDevice d : items)
					_adapter.add(d.name);
				if (items.isEmpty())
					Toast.makeText(DeviceListActivity.this, __("No JustinLink devices found"), Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showJobs(final JustinLinkDevice device)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				show(_client.getDeviceJobs(device.url));
			}
		}).start();
	}

	public void copyJob(final JustinLinkDevice job)
	{
		// Only the last segment of the job name is used as the folder name, e.g. a job named
		// "a/b/Job1" is copied into "<InitialFolder>/Job1".
		final File folder = new File(getIntent().getStringExtra("InitialFolder"), new File(job.name).getName());
		new Thread(new Runnable()
		{
			public void run()
			{
				// If the folder cannot be made, ok starts false, yet each file is still attempted
				// and the result reports failure.
				boolean ok = folder.isDirectory() || folder.mkdirs();
				for (JustinLinkFile f : _client.getDeviceJobFiles(job.url, job.name))
				{
					// Backslashes become slashes first so a path such as "Jobs\J1\pts.txt" also
					// yields just "pts.txt".
					String name = new File(f.filepath.replace('\\', '/')).getName();
					_client.setTotalFileSize(f.filesize);
					// The &= keeps ok false once any file fails, but the remaining files are still
					// loaded.
					ok &= _client.loadDeviceFile(f.url, f.filepath, f.filesize, new File(folder, name));
				}
				final boolean result = ok;
				_handler.post(new Runnable()
				{
					public void run()
					{
						Toast.makeText(DeviceListActivity.this, result ? __("Job copied") : __("Job copy failed"), Toast.LENGTH_LONG).show();
						// The launching intent is sent back as result data, so the caller gets its
						// own extras, including InitialFolder, with the result code.
						setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED, getIntent());
						finish();
					}
				});
			}
		}).start();
	}

	@Override
	public void deviceIPFound(String ip)
	{
	}

	@Override
	public void deviceNameFound(String ip, String name)
	{
	}
}
