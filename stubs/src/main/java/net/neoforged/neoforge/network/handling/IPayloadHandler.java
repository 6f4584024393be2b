// Stand-in for net.neoforged.neoforge.network.handling.IPayloadHandler (NeoForge): handles one received payload.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
