package me.quanebex.matrix;

public abstract class AbstractHandler implements Handler {
    @Override
    public void sendPacket(Session session, Message message) {
        session.send(new WrappedMessage((RawMessage) message));
    }

    @Override
    public Reply createReply(Session session, SessionInfo info, Request request) throws HandlerException {
        return new DefaultReply();
    }

    @Override
    public void onRequest(Session session, Request request, Response response) throws HandlerException {

    }

    @Override
    public void onRequestFinished(Session session, Request request) throws HandlerException {

    }

    @Override
    public void onClose(Session session, Message message) {

    }
}
