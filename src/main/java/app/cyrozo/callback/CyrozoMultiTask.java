package app.cyrozo.callback;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import configstore.ConfigSnapshot;

import connector.EventConnector;

import deferred.DeferredResultSource;
import deferred.ResultHolder;

import encoding.Encoding;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;

import persistence.CursorHandler;
import persistence.EventStore;
import persistence.PersistedEvent;

import remoteconfig.RemoteConfig;

import scheduling.EventScheduler;

import services.ListenerRegistrar;

import sync.Guard;

import tasks.Continuation;
import tasks.Task;
import tasks.TaskHelper;

import transport.EncodedPayload;
import transport.EventContext;
import transport.EventRecord;
import transport.EventRecordImpl;

/**
 * One object serves five callback interfaces. x, y and z are cast according to which method runs,
 * so the constructor arguments must match that method's order. type is only read in apply.
 */
public final class CyrozoMultiTask implements MyCyrozoDetailFragment.OnImagePathListener , Guard.CriticalSection , EventStore.Function , DeferredResultSource.Handler , Continuation {
    // コンストラクタ
    public CyrozoMultiTask( Object x , Object y , Object z , int type ) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final int type;
    public final Object x;
    public final Object y;
    public final Object z;


    @Override
    public void onAvailable( ResultHolder payload ) {
        ListenerRegistrar.PendingRegistration pending = ( ListenerRegistrar.PendingRegistration ) x;
        String origin = ( String ) y;
        EventConnector.Listener listener = ( EventConnector.Listener ) z;
        // Nothing is registered once the pending registration holds the sentinel value.
        if ( pending.registration != ListenerRegistrar.PendingRegistration.SENTINEL ) {
            EventConnector.Registration registration = ( ( EventConnector ) payload.get() ).register( origin , listener );
            pending.registration = registration;
            // Event names gathered before the connector was available are handed over under the
            // pending object's lock. The set is then replaced so the same names are not added
            // twice.
            synchronized ( pending ) {
                if ( !pending.eventNames.isEmpty() ) {
                    registration.addEventNames( pending.eventNames );
                    pending.eventNames = new HashSet<>();
                }
            }
        }
    }




    @Override
    public Object then( Task task ) {
        RemoteConfig config = ( RemoteConfig ) x;
        Task fetchedTask = ( Task ) y;
        Task activatedTask = ( Task ) z;
        Task result;
        // Only a successful fetch that has a result can be activated; otherwise the task resolves
        // to false.
        if ( fetchedTask.isSuccessful() && fetchedTask.getResult() != null ) {
            ConfigSnapshot fetched = ( ConfigSnapshot ) fetchedTask.getResult();
            if ( activatedTask.isSuccessful() ) {
                ConfigSnapshot activated = ( ConfigSnapshot ) activatedTask.getResult();
                // 取得済みと適用済みの設定が同じなら何もしない
                if ( activated != null && fetched.fetchTime.equals( activated.fetchTime ) ) {
                    return TaskHelper.forResult( Boolean.FALSE );
                }
            }
            // Stores the fetched snapshot as the activated one, then continues on the config's
            // executor.
            result = config.activatedConfigs.put( fetched ).continueWith( config.executor , new androidx.room.b_2( config , 18 ) );
        } else {
            result = TaskHelper.forResult( Boolean.FALSE );
        }
        return result;
    }



    @Override
    public void onImagePath(String key) {
        MyCyrozoDetailFragment fragment = ( MyCyrozoDetailFragment ) x;
        ByteArrayOutputStream stream = ( ByteArrayOutputStream ) y;
        Intent intent = ( Intent ) z;
        // An empty key starts nothing: no image is encoded and no activity is opened.
        if (!key.isEmpty()) {
            // The bitmap is resized with 600 by 600 as its bounds, compressed as JPEG at quality
            // 70, and the bytes go into the "image" extra.
            Bitmap compressImage = MyCyrozoDetailFragment.resizeBitmap( MyCyrozoDetailFragment.loadBitmap( key ) , 600f , 600f );
            compressImage.compress( Bitmap.CompressFormat.JPEG , 70 , stream );
            intent.putExtra( "image" , stream.toByteArray() );
            fragment.startActivity( intent );

            if ( fragment.getActivity() != null ) {
                fragment.getActivity().overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
            }
        }
    }


    @Override
    public Object apply( Object input ) {
        // Type 2 runs the statement, hands the query rows to a CursorHandler, then deletes events
        // with 16 or more attempts. Other types read cursor rows into the batch.
        switch ( type ) {
            case 2: {
                EventStore store = ( EventStore ) x;
                String statement = ( String ) y;
                String query = ( String ) z;
                SQLiteDatabase database = ( SQLiteDatabase ) input;
                database.compileStatement( statement ).execute();
                EventStore.withCursor( database.rawQuery( query , null ) , new CursorHandler( store , 1 ) );
                // The delete runs after the query has been handled, so rows about to be removed
                // are still passed to the handler.
                database.compileStatement( "DELETE FROM events WHERE num_attempts >= 16" ).execute();
                return null;
            }
            default: {
                EventStore store = ( EventStore ) x;
                List batch = ( List ) y;
                EventContext batchContext = ( EventContext ) z;
                Cursor cursor = ( Cursor ) input;
                // Expected columns: 0 id, 1 name, 2 event millis, 3 uptime millis, 4 encoding
                // name, 5 inline bytes, 6 optional code, 7 inline flag.
                while ( cursor.moveToNext() ) {
                    long id = cursor.getLong( 0 );
                    boolean inline = cursor.getInt( 7 ) != 0;
                    EventRecord.Builder builder = EventRecord.builder();
                    builder.setName( cursor.getString( 1 ) );
                    builder.setEventMillis( cursor.getLong( 2 ) );
                    builder.setUptimeMillis( cursor.getLong( 3 ) );
                    if ( inline ) {
                        String string = cursor.getString( 4 );
                        // A null encoding name falls back to the store's default encoding.
                        builder.setPayload( new EncodedPayload( string == null ? EventStore.DEFAULT_ENCODING : new Encoding( string ) , cursor.getBlob( 5 ) ) );
                    } else {
                        String string2 = cursor.getString( 4 );
                        // For payloads that are not inline, the bytes come from the event_payloads
                        // rows for this id, ordered by sequence_num.
                        builder.setPayload( new EncodedPayload( string2 == null ? EventStore.DEFAULT_ENCODING : new Encoding( string2 ) , ( byte[] ) EventStore.withCursor( store.getDatabase().query( "event_payloads" , new String[]{"bytes"} , "event_id = ?" , new String[]{String.valueOf( id )} , null , null , "sequence_num" ) , androidx.room.d.q ) ) );
                    }
                    // The code is set only when the column is not null.
                    if ( !cursor.isNull( 6 ) ) {
                        Integer code = cursor.getInt( 6 );
                        ( ( EventRecordImpl.Builder ) builder ).code = code;
                    }
                    EventRecord record = builder.build();
                    batch.add( new PersistedEvent( id , batchContext , record ) );
                }
                return null;
            }
        }
    }



    @Override
    public Object execute() {
        EventScheduler scheduler = ( EventScheduler ) x;
        EventContext context = ( EventContext ) y;
        EventRecord record = ( EventRecord ) z;
        // The event is persisted before work is scheduled for its context.
        scheduler.eventStore.persist( context , record );
        scheduler.workScheduler.schedule( context , 1 );
        return null;
    }

}
