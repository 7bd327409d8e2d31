/*
 * Deletes the on-disk databases of every registered SDK, in the order the registry reports.
 * clearDatabases walks SdkRegistry.getOrder, and for each id deleteDatabasesFor looks up its
 * descriptor and deletes each named database that exists in the app's database directory.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.core.log.Logger;

public class DatabaseCleaner
{

  private static final String TAG = Logger.getTag(DatabaseCleaner.class);

  private Context       context;
  private SdkRegistry   registry;

  public DatabaseCleaner(Context context)
  {
    this.context = context;
    this.registry = SdkRegistry.getInstance();
  }

  public void clearDatabases()
  {

    for (SdkRegistry.SdkId sdkId : registry.getOrder()){
      deleteDatabasesFor(sdkId);
    }

  }

  private void deleteDatabasesFor(SdkRegistry.SdkId sdkId)
  {
    SdkDescriptor descriptor = registry.getDescriptor(sdkId);
    // An id with no registered descriptor is skipped without error.
    if (descriptor == null){
      return;
    }

    for (String dbName : descriptor.getDatabaseNames()){
      // A failure on one database is swallowed, so the remaining names are still processed.
      try
      {
        if(context.getDatabasePath(dbName).exists()){
          context.deleteDatabase(dbName);
        }
      }
      catch (Throwable e)
      {}
    }
  }
}
