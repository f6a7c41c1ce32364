/*
 * Exports every lead row from the content provider into an .xls workbook in the public
 * Downloads/Leads directory, on the IntentService worker thread. A foreground notification shows
 * progress row by row. After the workbook is written, the progress notification is removed and a
 * separate notification opens the file. If write, row-limit or I/O errors occur, a toast is posted
 * to the main thread and the foreground state ends. If external storage is not writable, nothing
 * is exported and nothing is shown.
 */
package me.welretor.util.offline;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import me.welretor.R;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.util.StorageUtils;

public class LeadExportService extends IntentService
{

    private static final String STORAGE_DIR = "/Leads/";

    private static final String LEADS = "LEADS";

    private static final String SERVICE_TAG = "ExportLeadService";

    /**
     * This ID differs from the completed notification's, so the completion notice survives
     * stopForeground(true) removing the progress one.
     */
    private static final int NOTIFICATION_ID = 1000;

    private static final int _EXPORT_COMPLETED_NOTIFICATION_ID = 1001;

    /**
     * Holds the total row count, which the progress notification uses as its maximum; it is set
     * only after the cursor is queried.
     */
    private int mRowsCount;


    public LeadExportService()
    {
        super(SERVICE_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        ContentResolver cr = getContentResolver();
        if (StorageUtils.isExternalStorageWriteAvailable())
        {
            File pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + STORAGE_DIR);
            Cursor cursor = null;
            WritableWorkbook workbook = null;
            try
            {
                // The return value is ignored, so an existing directory is fine; only the last
                // path segment is created.
                pathFile.mkdir();
                // Rows with lead_synced 0 sort first and all other rows after them, and each group
                // is ordered by scan time, newest first.
                cursor = cr.query(DDProvider.LeadTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION, null, null, "case when lead_synced = 0 then 0 else 1  end , lead_scanned_at DESC ");
                File file = new File(pathFile, createLeadFileName());
                workbook = Workbook.createWorkbook(file);
                WritableSheet sheet = workbook.createSheet("Leads", 0);
                updateNotification(0);
                createTitleRowInWorkSheet(sheet);
                int y = 1;
                mRowsCount = cursor.getCount();

                while (cursor.moveToNext())
                {
                    int x = 0;
                    // The column order here must match the header row from
                    // createTitleRowInWorkSheet.
                    createAndAddLabel(x, y, cursor.getString(UtilCursor.ILeadsQuery.IDENTIFIER), sheet);
                    x++;
                    createAndAddLabel(x, y, cursor.getString(UtilCursor.ILeadsQuery.SCANNED_DATA), sheet);
                    x++;
                    createAndAddLabel(x, y, cursor.getString(UtilCursor.ILeadsQuery.LEAD_USER_ID), sheet);
                    x++;
                    createAndAddLabel(x, y, cursor.getString(UtilCursor.ILeadsQuery.FIRST_NAME), sheet);
                    x++;
                    createAndAddLabel(x, y, cursor.getString(UtilCursor.ILeadsQuery.LAST_NAME), sheet);
                    x++;
                    createAndAddLabel(x, y, cursor.getString(UtilCursor.ILeadsQuery.TITLE), sheet);
                    x++;
                    createAndAddLabel(x, y, cursor.getString(UtilCursor.ILeadsQuery.LEAD_COMPANY), sheet);
                    x++;
                    createAndAddLabel(x, y, cursor.getString(UtilCursor.ILeadsQuery.IMAGE_URL), sheet);
                    y++;
                    // y includes the header row, so the number of leads written is y - 1.
                    updateNotification(y - 1);
                }
                cursor.close();

                workbook.write();
                workbook.close();
                // Clearing the reference stops the finally block from closing the workbook a
                // second time.
                workbook = null;
                stopForeground(true);
                makeCompletedNotification(file);

            }
            catch (RowsExceededException e)
            {
                showErrorMessageAndQuit(getString(R.string.failed_to_export_leads));
                Log.e("LeadsExportService", e.getMessage(), e);
            }
            catch (WriteException e)
            {
                showErrorMessageAndQuit(getString(R.string.failed_to_export_leads));
                Log.e("LeadsExportService", e.getMessage(), e);
            }
            catch (IOException e)
            {
                showErrorMessageAndQuit(getString(R.string.failed_to_export_leads));
                Log.e("LeadsExportService", e.getMessage(), e);
            }
            finally
            {
                closeExportResources(cursor, workbook);
            }
        }
    }

    private void closeExportResources(Cursor cursor, WritableWorkbook workbook)
    {
        // Called from finally on every path, so it closes whatever was opened before a failure; an
        // error from closing the workbook is only logged.
        if (cursor != null)
        {
            cursor.close();
        }
        if (workbook != null)
        {
            try
            {
                workbook.close();
            }
            catch (Exception e)
            {
                Log.e("LeadsExportService", e.getMessage(), e);
            }
        }
    }

    private void showErrorMessageAndQuit(final String msg)
    {
        // onHandleIntent runs off the main thread, so the toast is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(LeadExportService.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
        stopForeground(true);

    }

    private void makeCompletedNotification(File file)
    {
        // Opens the exported file as an Excel sheet from the notification.
        Intent fileIntent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        fileIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0, fileIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.setContentTitle(getString(R.string.leads_exported))
                .setContentText(file.getName())
                .setSmallIcon(R.drawable.notifications_icon)
                .setTicker(getString(R.string.leads_exported)).setContentIntent(intent);
        Notification notification = builder.build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(_EXPORT_COMPLETED_NOTIFICATION_ID, notification);

    }

    private void createTitleRowInWorkSheet(WritableSheet sheet) throws RowsExceededException,
            WriteException
    {
        createAndAddLabel(0, 0, "Identifier", sheet);
        createAndAddLabel(1, 0, "Scanned Data", sheet);
        createAndAddLabel(2, 0, "Lead User Id", sheet);
        createAndAddLabel(3, 0, "First Name", sheet);
        createAndAddLabel(4, 0, "Last Name", sheet);
        createAndAddLabel(5, 0, "Title", sheet);
        createAndAddLabel(6, 0, "Company", sheet);
        createAndAddLabel(7, 0, "Image", sheet);
    }

    private void createAndAddLabel(int x, int y, String data, WritableSheet sheet)
            throws RowsExceededException, WriteException
    {
        Label label = new Label(x, y, data);
        sheet.addCell(label);
    }

    private String createLeadFileName()
    {
        // Uses epoch seconds, so for example 1700000000123 ms gives "LEADS1700000000.xls"; two
        // exports in the same second share a name.
        return LEADS + System.currentTimeMillis() / 1000 + ".xls";
    }

    private void updateNotification(int rowsUploaded)
    {
        Intent activityFeedIntent = new Intent(getApplicationContext(), LeadListFragmentActivity.class);
        PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0, activityFeedIntent,
                0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.setContentTitle(getString(R.string.exporting_leads))
                .setContentText(getString(R.string.exporting_leads_progress_text, rowsUploaded, mRowsCount))
                .setSmallIcon(R.drawable.notifications_icon)
                .setProgress(mRowsCount, rowsUploaded, false)
                .setTicker(getString(R.string.exporting_leads))
                .setContentIntent(intent);
        Notification notification = builder.build();
        // Calling startForeground with the same ID each time replaces the progress notification
        // instead of adding a new one.
        startForeground(NOTIFICATION_ID, notification);
    }

}
