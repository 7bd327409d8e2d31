/*
 * Records a marker file in a subdirectory of the app's no-backup files directory, which Android
 * leaves out of automatic backups. writeBackupMarker creates the file holding a timestamp, and
 * hasBackupMarker reports whether it exists. Both go through getBackupDirectory, which returns
 * null below API 21 (where getNoBackupFilesDir is unavailable) or when the subdirectory can't be
 * created. In that case hasBackupMarker reports false and writeBackupMarker does nothing.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackupFlagStore
{
  private static final String TAG = Logger.getTag(BackupFlagStore.class);

  static final String rootDirName = "com.nornera.android";
  static final String checkFileName = "bkp_check";
  private Context context;

  public BackupFlagStore(Context context)
  {
    this.context = context;
  }

  private File getBackupDirectory()
  {
    if (!Validator.isAboveOrEqualsToAndroid21())
    {
      return null;
    }

    File rootDir = context.getNoBackupFilesDir();
    if (rootDir == null)
    {
      return null;
    }

    File backupDir = new File(rootDir, rootDirName);
    if (!backupDir.exists())
    {
      if (!backupDir.mkdirs())
      {
        return null;
      }
    }

    return backupDir;
  }

  public boolean hasBackupMarker()
  {
    File baseDir = getBackupDirectory();
    if (baseDir == null)
    {
      return false;
    }

    File checkFile = new File(baseDir, checkFileName);
    return checkFile.exists();
  }

  public void writeBackupMarker(long creationTime) throws IOException
  {
    File baseDir = getBackupDirectory();
    if (baseDir == null)
    {
      return;
    }

    File checkFile = new File(baseDir, checkFileName);

    OutputStream os = new FileOutputStream(checkFile);
    // The time is stored as decimal text in the platform default charset, so 42 becomes the two
    // bytes "42".
    os.write(Long.toString(creationTime).getBytes());
    os.close();
  }
}
