/*
 * Lists the stored journal entries for the current activation code, one row per entry, and opens
 * JournalEditActivity for an entry when its row button is pressed. setData reads the records from
 * the database object in Common. onCreate builds the adapter with them, and onResume reads them
 * again and hands the new list to the adapter, so edits and deletes appear when the screen
 * returns. Each row shows payment type, date, a masked card number, merchant and amount. Binding a
 * row also writes that card's first six characters into the BIN header.
 */
package com.dorlatec.mirilib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListJournalActivity extends MiriBasicActivity
{

	/**
	 * Header label whose text is set by whichever row getView binds last, not by the activity
	 * itself.
	 */
	private TextView bintext;
	private Button bsupport;
	private List<MiriJournalVO> mirijournalArray;
	private ListView list;
	private JournalAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.journaltable_list);
		bintext = (TextView) findViewById(R.id.hcn);
		bsupport =(Button)findViewById(R.id.support);
		bsupport.setText("< Support");
		
		relativeLayout=(RelativeLayout)findViewById(R.id.page_three_id);
		setDimensions(relativeLayout);		
		
		setData();
		list = (ListView) findViewById(R.id.listview);
		adapter = new JournalAdapter(this, mirijournalArray);
		list.setAdapter(adapter);

	}
	
	public void onClickSupport(View v1){
		finish();
		loadIntent(SupportActivity.class);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setData();
		adapter.updateResults(mirijournalArray);
	}

	private void setData()
	{
		// Replaces the list reference rather than filling the existing list, so the adapter must
		// be given the new list, as onResume does.
		mirijournalArray = Common.getDatabaseObject(this).getAllJournalRecords(table.getActivationCode());
	}

	private class JournalAdapter extends BaseAdapter
	{
		private Context context;
		private List<MiriJournalVO> searchArrayList;
		private LayoutInflater mInflater;
		private String selectdate = "";
		/**
		 * Shared across rows, so a row whose card number cannot be split keeps the prefix of the
		 * previously bound row.
		 */
		private String binPrefix;

		public JournalAdapter(Context c, List<MiriJournalVO> results)
		{
			context = c;
			searchArrayList = results;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			// A null result from the database is treated as an empty list, so the list shows no
			// rows instead of failing.
			if (searchArrayList == null)
				searchArrayList = new ArrayList<MiriJournalVO>();
			return searchArrayList.size();
		}

		public Object getItem(int position)
		{
			return searchArrayList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			String cardnum = "";
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no old view is offered.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.custom_row, null);
				holder = new ViewHolder();
				holder.pt = (TextView) convertView.findViewById(R.id.pt);
				holder.dt = (TextView) convertView.findViewById(R.id.dt);
				holder.cn = (TextView) convertView.findViewById(R.id.cn);
				holder.mt = (TextView) convertView.findViewById(R.id.mt);
				holder.amtt = (TextView) convertView.findViewById(R.id.amtt);
				holder.delete = (Button) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pt.setText(searchArrayList.get(position).getPaymentType());
			holder.dt.setText(searchArrayList.get(position).getDatev());

			String cnbin = searchArrayList.get(position).getBinValue();
			// Same two-step decryption as the edit screen; if both attempts fail, cardnum stays
			// empty.
			try
			{
				cardnum = CryptoUtil.decrypt("CARD_NUMBER", cnbin);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					cardnum = CryptoUtil.decryptMDES("CARD_NUMBER", cnbin);
				}
				catch (Exception e1)
				{

				}

			}
			// The number without hyphens is split after six characters. The first six become the
			// BIN prefix and the rest is shown after four dots, e.g. "12-34-56-78" gives prefix
			// "123456" and "....78". A number shorter than six characters throws here and leaves
			// the card label blank.
			try
			{
				cardnum = cardnum.replaceAll("-", "");
				binPrefix = cardnum.substring(0, 6);
				cardnum = cardnum.substring(6);
				String cs = "...." + cardnum;
				holder.cn.setText(cs);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				holder.cn.setText("");
			}

			if (bintext != null)
				bintext.setText("BIN" + "\n" + binPrefix + "....");
			System.out.println("inside getview date" + selectdate);
			String mt = searchArrayList.get(position).getMerchant();
			// Only null and the text "null" are blanked here; an empty string is shown as is.
			mt = (mt == null || mt.equals("null")) ? "" : mt;
			holder.mt.setText(mt);
			String amt = searchArrayList.get(position).getAmount();
			amt = (amt == null || amt.equals("null")) ? "" : amt;
			holder.amtt.setText(amt);
			// A new listener is set on every bind so that a recycled row's button always refers to
			// its current position.
			holder.delete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String cnbin = searchArrayList.get(position).getBinValue();
					String fcard = "";
					try
					{
						fcard = CryptoUtil.decrypt("CARD_NUMBER", cnbin);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						try
						{
							fcard = CryptoUtil.decryptMDES("CARD_NUMBER", cnbin);
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
					}

					Map<String, Object> params = new HashMap<>();
					// Passes the entry under JOURNAL_OBJECT, the key JournalEditActivity reads,
					// along with the decrypted card number, then finishes this list. The edit
					// screen opens a new list when it closes.
					params.put("JOURNAL_OBJECT", searchArrayList.get(position));
					params.put("cardnum", fcard);
					loadIntent(JournalEditActivity.class, params, true, false);
					finish();
				}
			});
			return convertView;
		}

		public void updateResults(List<MiriJournalVO> results)
		{
			// Takes the new list reference and asks the ListView to rebind all visible rows.
			searchArrayList = results;
			this.notifyDataSetChanged();
		}

		class ViewHolder
		{
			TextView pt;
			TextView dt;
			TextView cn;
			TextView mt;
			TextView amtt;
			Button delete;

		}
	}
}
