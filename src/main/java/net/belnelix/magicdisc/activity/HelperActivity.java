/*
 * Lists help entries for the connected device and opens the chosen one in a web view. The entries
 * come from a serialized HelperEntity in the intent; without it, the screen shows the progress
 * text and hides the list. Otherwise a CommonAdapter is set over itemList and setData fills that
 * list once. onItemClick reads the same list by position, so list order is row order.
 */
package net.belnelix.magicdisc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.HelperEntity;

public class HelperActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  @BindView(R.id.helperActivity_back) TextView helperActivityBack;
  @BindView(R.id.helperActivity_ListView) ListView helperActivityListView;
  @BindView(R.id.helperActivity_progress) TextView helperActivityProgress;
  private HelperEntity helperEntity;
  /**
   * The same list instance is given to the adapter, so adding to it and then calling
   * notifyDataSetChanged updates the rows.
   */
  private List<Item> itemList = new ArrayList<>();
  private CommonAdapter commonAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_helper_layout);
    ButterKnife.bind(this);
    initData();
  }

  private void initData() {
    helperEntity = (HelperEntity) getIntent().getSerializableExtra("HELPER");
    // With no entity, no adapter is set and setData never runs, so the list stays empty and
    // hidden.
    if (helperEntity == null) {
      helperActivityProgress.setVisibility(View.VISIBLE);
      helperActivityListView.setVisibility(View.GONE);
      return;
    }
    commonAdapter = new CommonAdapter<Item>(this, R.layout.helperactivity_list_item, itemList) {
      @Override
      protected void convert(ViewHolder viewHolder, Item item, int position) {
        viewHolder.setText(R.id.helperactivity_list_item_title, item.getTitle());
      }
    };
    helperActivityListView.setAdapter(commonAdapter);
    helperActivityListView.setOnItemClickListener(this);
    setData();
  }

  private void setData() {
    // A product id of 2 selects the 200-model entries; any other value selects the 100-model
    // entries. Help documents are appended after either set, so 3 model entries and 2 documents
    // give 5 rows, with the model entries first.
    if (MDApplication.getDevicesEntity().dev_pid == 2) {
      for (HelperEntity.ZXTNS200Bean entity : helperEntity.getZXT_NS_200()) {
        Item item = new Item();
        item.setTitle(entity.getTITLE());
        // Each PATH becomes a full address by prefixing the fixed download base.
        item.setPath("http://www.vendor.example/MagicDisc_bin/" + entity.getPATH());
        itemList.add(item);
      }
    } else {
      for (HelperEntity.ZXTNS100Bean entity : helperEntity.getZXT_NS_100()) {
        Item item = new Item();
        item.setTitle(entity.getTITLE());
        item.setPath("http://www.vendor.example/MagicDisc_bin/" + entity.getPATH());
        itemList.add(item);
      }
    }
    for (HelperEntity.HELPDOCSBean entity : helperEntity.getHELP_DOCS()) {
      Item item = new Item();
      item.setTitle(entity.getTITLE());
      item.setPath("http://www.vendor.example/MagicDisc_bin/" + entity.getPATH());
      itemList.add(item);
    }
    // A single notify runs after all items have been added.
    commonAdapter.notifyDataSetChanged();

  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // position indexes itemList directly, which holds because the adapter shows that list
    // unfiltered.
    Item item = itemList.get(position);
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("TITLE", item.getTitle());
    // The address is sent under the key IETM, spelled as shown.
    intent.putExtra("IETM", item.getPath());
    startActivity(intent);
  }

  /**
   * Holds the title shown in a row and the address opened when that row is tapped.
   */
  private class Item {
    private String title;
    private String path;

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getPath() {
      return path;
    }

    public void setPath(String path) {
      this.path = path;
    }

  }

  @OnClick(R.id.helperActivity_back)
  public void onViewClicked() {
    finish();
  }
}
