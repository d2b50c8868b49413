/*
 * Lists the MP3 files in the output folder by name, and opens the clicked one in VideoViewActivity
 * for a result. files and adapter are kept parallel: row i in the list view is files.get(i), which
 * is how a click position maps back to a path. loadFiles rebuilds both from disk at start and
 * whenever the viewer returns RESULT_OK.
 */
package talvotia.videotompthree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import talvotia.videotompthree.util.FileUtils;
import talvotia.videotompthree.view.VideoViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "My album": the MP3s in the app's output folder. A click opens one in VideoViewActivity; the
 * list is read again when that screen reports a delete.
 */
public class MyCreationActivity extends Activity {

    /**
     * Request code matched in onActivityResult; results for other codes are ignored.
     */
    static final int REQUEST_VIEW = 1;

    /**
     * Parallel to the adapter's names; loadFiles clears and fills both together.
     */
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_creation);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.lvMyCreation);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this, VideoViewActivity.class);
                // "videourl" is the extra key under which the viewer receives the file path.
                intent.putExtra("videourl", files.get(position).getAbsolutePath());
                startActivityForResult(intent, REQUEST_VIEW);
            }
        });
        loadFiles();
    }

    private void loadFiles() {
        files.clear();
        adapter.clear();
        // listFiles returns null when the folder cannot be read, and then both lists stay empty.
        File[] found = FileUtils.getOutputFolder().listFiles();
        if (found != null) {
            // Paths sort as strings, so the order is stable across reloads, but clip_10.mp3 sorts
            // before clip_2.mp3.
            Arrays.sort(found);
            for (File file : found) {
                // Subfolders and other names are skipped; the match is case-sensitive, so
                // "clip.MP3" is not listed.
                if (file.isFile() && file.getName().endsWith(".mp3")) {
                    files.add(file);
                    adapter.add(file.getName());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the whole list from disk; the result's data is not read.
        if (requestCode == REQUEST_VIEW && resultCode == RESULT_OK) {
            loadFiles();
        }
    }
}
