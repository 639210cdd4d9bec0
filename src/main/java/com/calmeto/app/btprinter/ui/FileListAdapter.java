/*
 * Feeds a list view with rows that show each file's name and date, plus a lock icon when the file
 * has a pin, and deletes files on request. The list is kept in a static field, so every instance
 * shares it and the static deleteFile works on the list passed to the latest constructor. A delete
 * removes the file's entry from the JSON index file, then the stored file, then the row. The
 * caller then calls notifyDataSetChanged so the view redraws.
 */
package com.calmeto.app.btprinter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.app.btprinter.R;
import com.calmeto.app.btprinter.model.FileInfo;
import com.calmeto.app.btprinter.storage.BtStorage;

import java.util.ArrayList;

import org.json.JSONObject;

public class FileListAdapter extends BaseAdapter {

    private static ArrayList<FileInfo> files;

    private LayoutInflater inflater;

    Context context;

    public FileListAdapter(Context context, ArrayList<FileInfo> files) {
        FileListAdapter.files = files;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * The index key is the file name prefixed with "bt", so a file named note has the key btnote.
     * Any exception is swallowed, such as a bad position or an index file that won't parse as
     * JSON, and an exception before the last step leaves the list as it was.
     */
    public static void deleteFile(int position) {
        try {
            FileInfo fileInfo = files.get(position);
            String fileName = fileInfo.getFileName();
            JSONObject prevListJSON = new JSONObject(BtStorage.readFile(BtStorage.listFilePath));
            prevListJSON.remove("bt" + fileName);
            BtStorage.writeFile(BtStorage.listFilePath, prevListJSON.toString());
            BtStorage.deletePrintFile(fileName);
            // Removed last: a failed index update above leaves the row listed.
            files.remove(position);
        } catch (Exception ignored) {
        }


    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later rows shift down after a row is
        // removed.
        return position;
    }

    @Override
    public int getCount() {
        return files.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_file_info, null);
            holder = new ViewHolder();
            holder.fileName = convertView.findViewById(R.id.fileName);
            holder.fileDate = convertView.findViewById(R.id.fileDate);
            holder.deleteButton = convertView.findViewById(R.id.deleteButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // rebind on every call so recycled rows delete their current item
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
        holder.fileName.setText(files.get(position).getFileName());
        holder.fileDate.setText(files.get(position).getDate());
        // The else branch clears any lock icon a recycled row still carries from its earlier item.
        if (files.get(position).getPin() != null) {
            Drawable img = context.getResources().getDrawable(R.drawable.lock_icon);
            holder.fileName.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            holder.fileName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return convertView;
    }

    /**
     * Holds a row's child views and is stored on the row with setTag, so a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        TextView fileName;
        TextView fileDate;
        Button deleteButton;
    }
}
