/*
 * Receives game record results from ScoreManager: onRecord for a single user and onRecords for a
 * batch.
 */
package com.zenrimex.cyvabex.game.score;

import com.zenrimex.cyvabex.upload.UploadInfo;

import java.util.List;

public interface RecordListener {
    public void onRecord(boolean success, boolean self, UploadInfo record);
    public void onRecords(boolean success, List<UploadInfo> records);
}
