/*
 * Gives this process access to a shared server channel, a registry of named binders reached
 * through a content provider, via the single ServiceChannelBinder that getChannel returns. The
 * channel is fetched lazily from the provider's cursor extras, cached, and fetched again when its
 * process dies. Service binders obtained from it are wrapped in ReconnectingBinder, which forwards
 * every IBinder call and, after the service dies, looks the service up again by name through the
 * same channel.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileDescriptor;

/**
 * 远程服务定位工具。
 * 责任：对内以统一的接口方式启动或者连接服务进程，对外支持服务的注册与解注册。
 */
public final class RemoteServiceLocator {
    private static final String TAG = RemoteServiceLocator.class.getSimpleName();
    private static final Uri SERVER_URI = Uri.parse("content://com.taotao.model.process.extra." +
            "QihooBatteryDoctorServerProvider/severchannel");
    private static final ServiceChannelBinder INSTANCE = new ServiceChannelBinder();

    private RemoteServiceLocator() {
    }

    /**
     * Always returns the same non-null instance; a missing channel shows up only when that
     * instance's methods return null or do nothing.
     */
    public static IServerChannel getChannel() {
        return INSTANCE;
    }


    static class ReconnectingBinder implements IBinder, IBinder.DeathRecipient {
        private IBinder remote;
        private String serviceName;

        /**
         * Returns the binder unwrapped when it is a local object in this process and the
         * application reports ready; otherwise it wraps the binder so calls survive a death of the
         * service.
         */
        public static IBinder wrap(String serviceName, IBinder binder) {
            String desc = null;
            try {
                desc = binder.getInterfaceDescriptor();
            } catch (RemoteException e) {
            }
            if (binder.queryLocalInterface(desc) != null && BatteryDoctorApplication.isReady()) {
                return binder;
            }
            return new ReconnectingBinder(serviceName, binder);
        }

        private ReconnectingBinder(String serviceName, IBinder binder) {
            this.remote = binder;
            this.serviceName = serviceName;
            try {
                // Registers for death notice so that binderDied can clear remote and force a fresh
                // lookup.
                remote.linkToDeath(this, 0);
            } catch (RemoteException ignore) {
                // Already dead: the next call looks the service up again.
                remote = null;
            }
        }

        /**
         * Returns the cached binder or, after a death, fetches a fresh one by name. The fresh
         * binder is not stored, so each call after a death repeats the lookup. getServiceBinder is
         * used rather than getService so the result is not wrapped a second time, and a failed
         * lookup throws RemoteException.
         */
        private IBinder getRemote() throws RemoteException {
            IBinder binder = remote;
            if (binder == null) {
                // the cached binder died: look the service up again
                binder = INSTANCE.getServiceBinder(serviceName);
                if (null == binder) {
                    throw new RemoteException();
                }
            }
            return binder;
        }

        @Override
        public String getInterfaceDescriptor() throws RemoteException {
            return getRemote().getInterfaceDescriptor();
        }

        @Override
        public boolean pingBinder() {
            // IBinder declares no checked exception for this method, so a failed lookup is
            // reported as false.
            try {
                return getRemote().pingBinder();
            } catch (RemoteException e) {
            }
            return false;
        }

        @Override
        public boolean isBinderAlive() {
            try {
                return getRemote().isBinderAlive();
            } catch (RemoteException e) {
            }
            return false;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            try {
                return getRemote().queryLocalInterface(descriptor);
            } catch (RemoteException ignore) {
            }
            // ignore exception
            return null;
        }

        @Override
        public void dump(FileDescriptor fd, String[] args) throws RemoteException {
            getRemote().dump(fd, args);
        }

        @Override
        public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
            getRemote().dumpAsync(fd, args);
        }

        // Abstract in the platform's IBinder (hidden API), so the wrapper forwards it too.
        public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                android.os.ShellCallback callback, android.os.ResultReceiver resultReceiver) throws RemoteException {
            getRemote().shellCommand(in, out, err, args, callback, resultReceiver);
        }

        @Override
        public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return getRemote().transact(code, data, reply, flags);
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags)
                throws RemoteException {
            getRemote().linkToDeath(recipient, flags);
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            try {
                return getRemote().unlinkToDeath(recipient, flags);
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public void binderDied() {
            // Runs when the linked binder's process dies; from then on, calls go through the
            // lookup in getRemote.
            remote = null;
        }
    }


    /**
     * Implements IServerChannel by delegating each call to the current channel; when no channel
     * can be reached, the getters return null and addService and removeService do nothing.
     */
    static class ServiceChannelBinder implements IBinder.DeathRecipient, IServerChannel {
        private IServerChannel cachedChannel;

        private ServiceChannelBinder() {
        }

        /**
         * The unsynchronized path returns the cached channel. Only when none is cached does it
         * enter the synchronized connect, which checks again so that racing callers connect once
         * when the first attempt succeeds.
         */
        final IServerChannel getChannel() {
            IServerChannel channel = cachedChannel;
            return channel == null ? connect() : channel;
        }

        private synchronized IServerChannel connect() {
            IServerChannel channel = cachedChannel;
            if (channel == null) {
                Context context = BatteryDoctorApplication.getContext();
                Cursor cursor = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    // The provider hands back the channel binder in the cursor's extras rather
                    // than in rows; any failure here, including a null cursor or a missing extra,
                    // leaves channel null.
                    cursor = resolver.query(SERVER_URI, null, null, null, null);
                    Bundle extras = cursor.getExtras();
                    // The Bundle needs a class loader that knows BinderHolder before getParcelable
                    // can unparcel it.
                    extras.setClassLoader(BinderHolder.class.getClassLoader());
                    BinderHolder holder = extras.getParcelable("serverchannel");
                    channel = IServerChannel.IServerChannelStub.asInterface(holder.getBinder());
                } catch (Exception e) {
                } finally {
                    if (null != cursor) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                }
                //只对非空的追加deathrecipient
                if (null != channel) {
                    try {
                        // The channel is cached only after linkToDeath succeeds, so a channel that
                        // is already dead is dropped and the next call asks the provider again.
                        channel.asBinder().linkToDeath(this, 0);
                        cachedChannel = channel;
                    } catch (RemoteException e) {
                        channel = null;
                    }
                }
            }
            return channel;
        }

        @Override
        public IBinder asBinder() {
            IServerChannel channel = getChannel();
            return channel != null ? channel.asBinder() : null;
        }

        @Override
        public IBinder getService(String name) throws RemoteException {
            IServerChannel channel = getChannel();
            if (channel != null) {
                IBinder binder = channel.getService(name);
                if (null != binder) {
                    // Wrapped so a caller holding this binder can keep using it after the service
                    // dies, as long as the service can be looked up again by that name.
                    return ReconnectingBinder.wrap(name, binder);
                }
            }
            return null;
        }

        public IBinder getServiceBinder(String name) throws RemoteException {
            IServerChannel channel = getChannel();
            if (channel != null) {
                return channel.getService(name);
            }
            return null;
        }

        @Override
        public void addService(String name, IBinder binder) throws RemoteException {
            IServerChannel channel = getChannel();
            if (channel != null) {
                channel.addService(name, binder);
            }
        }

        @Override
        public void removeService(String name) throws RemoteException {
            IServerChannel channel = getChannel();
            if (channel != null) {
                channel.removeService(name);
            }
        }

        @Override
        public String[] listServices() throws RemoteException {
            IServerChannel channel = getChannel();
            if (channel != null) {
                return channel.listServices();
            }
            return null;
        }

        @Override
        public void binderDied() {
            // Clears the cache and reconnects immediately rather than on the next call; if
            // reconnecting fails, cachedChannel stays null and the next getChannel tries again.
            synchronized (this) {
                cachedChannel = null;
                connect();
            }
        }

    }

}
