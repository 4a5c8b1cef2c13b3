package com.welvilia.main.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvilia.base.BaseFragment;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Message;

import app.model.EventBus;
import app.model.MessageSavedEvent;
import app.welvilia.R;
import event.ClearMessagesEvent;

/**
 * The messages tab: the stored alarm messages, one MessageRow each; the delete action clears them.
 */
public class MessageFragment extends BaseFragment {
    private ArrayAdapter<Message> adapter;

    public MessageFragment() {
        layoutResId = R.layout.fragment_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<Message>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MessageRow row = convertView != null ? (MessageRow) convertView : MessageRow.inflate(getContext(), parent);
                row.bind(getItem(position));
                return row;
            }
        };
        ListView list = view.findViewById(R.id.listview);
        list.setEmptyView(view.findViewById(R.id.empty_tv));
        list.setAdapter(adapter);
        reload();
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    private void reload() {
        adapter.clear();
        adapter.addAll(DaoHelper.get().getMessages());
    }

    public void onEventMainThread(ClearMessagesEvent event) {
        DaoHelper.get().deleteAllMessages();
        reload();
    }

    public void onEventMainThread(MessageSavedEvent event) {
        reload();
    }
}
