package future;

import java.util.concurrent.CompletableFuture;

/** The result of one trigger registration, completed by the platform. */
public final class ServiceFuture extends CompletableFuture<Object> {
}
