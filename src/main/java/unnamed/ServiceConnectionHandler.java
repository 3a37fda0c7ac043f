/*
 * Receives the framework's callbacks for one service binding and reports the result to the owning
 * GpuServiceConnection. On connection it registers a death recipient on the binder. Unless the
 * owner is already closed, it then completes the owner's connect future with an IGpuService:
 * either the in-process object or a ControllerProxy around the binder. A disconnection, a dead
 * binding and a null binding each fail the owner with an IllegalStateException.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.concurrent.CompletableFuture;

// Handles service connection, death, binding, and interface casting.
public final class ServiceConnectionHandler implements ServiceConnection {
    /**
     * Every callback reports into this object, and the field is never reassigned.
     */
    public final GpuServiceConnection owner;

   public ServiceConnectionHandler(GpuServiceConnection owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      var error = new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
   this.owner.fail(error);
   }

   @Override
   public final void onBindingDied(ComponentName name) {
      var error = new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
      this.owner.fail(error);
   }

   @Override
   public final void onNullBinding(ComponentName name) {
      var error = new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
      this.owner.fail(error);
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      GpuServiceConnection connection = this.owner;

      try {
         // Linking comes first, so a binder whose process has already died throws RemoteException
         // here and the connect future is never completed.
         binder.linkToDeath((new ServiceDeathRecipient(this)), 0);
         // A closed owner gets no service, but the death link made above stays registered.
         if (!connection.closed.get()) {
            CompletableFuture connectFuture = connection.connectFuture;
            int transactionCode = GpuServiceStub.transactionCode;
            // Use the local implementation when in-process, otherwise wrap the binder in a proxy.
            IInterface localInterface = binder.queryLocalInterface(StringDecoder.decode(new byte[]{}, ""));
            IGpuService service;
            if (localInterface != null && localInterface instanceof IGpuService) {
               service = (IGpuService) localInterface;
            } else {
               ControllerProxy proxy = new ControllerProxy();
               service = proxy;
               proxy.remote = binder;
            }
            connectFuture.complete(service);
         }
      } catch (RemoteException e) {
         connection.disconnectedFuture.complete(null);
         connection.fail(e);
      }

   }
}
