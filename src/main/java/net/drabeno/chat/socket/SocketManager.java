/*
 * Keeps a single socket.io connection to the chat server and runs its handshake. On "connect" the
 * client emits "initialize", the server's "initialized" triggers "chatauthenticate" with the
 * stored tokens, and "chatauthenticated" sets the static authenticated flag, stores the user id,
 * registers the push token and notifies the visible screen through an Rx bus. Incoming chat events
 * are parsed into SocketMessage objects and handed to the shared SocketContract. Almost every
 * outgoing request checks that the socket is connected and authenticated; if not, it calls
 * connect() instead and drops the request. Disconnects, connect errors, timeouts and
 * "unauthorized" all clear the authenticated flag.
 */
package net.drabeno.chat.socket;

import android.location.Location;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.chat.ChatActivity;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.push.PushyRegister;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.RxChatBus;
import net.drabeno.chat.utils.RxChatListBus;
import net.drabeno.chat.utils.Utils;
import net.drabeno.chat.utils.Utils.TypeOfResult;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SocketManager {

	/**
	 * Lazily created singleton. The public constructor also assigns it, so constructing another
	 * SocketManager replaces the instance that getInstance() returns.
	 */
	private static SocketManager mInstance = null;
	/**
	 * Receiver for every parsed event. It is static and is overwritten by each constructor call,
	 * so all listeners report to the contract passed most recently.
	 */
	private static SocketContract mSocketContract;
	/**
	 * Created on first need by initSocket(). It stays null when the server URL cannot be parsed,
	 * which is why every method checks it for null before use.
	 */
	private Socket mSocket;
	/**
	 * Static and shared by every instance. It becomes true only in onAuthenticated. It is cleared
	 * on disconnect(), "disconnect", "connect_error", "connect_timeout" and "unauthorized".
	 */
	private static boolean authenticated = false;

	/**
	 * Builds the singleton with DrabenoApp.instance() as its SocketContract, so the application
	 * object receives all chat callbacks unless another instance is constructed later.
	 */
	public static SocketManager getInstance() {
		if (mInstance == null)
			mInstance = new SocketManager(DrabenoApp.instance());
		return mInstance;
	}
	
	/**
	 * Creates the socket object on first access but does not connect it. The result can still be
	 * null if initSocket() failed.
	 */
	public Socket getSocket() {
		if(mSocket == null)
			initSocket();
		return mSocket;
	}
	
	/**
	 * Calling this can create the socket object as a side effect through getSocket(), but it never
	 * opens a connection. The result is true only while socket.io reports the link as connected,
	 * whether or not authentication has finished.
	 */
	public static boolean isConnected() {
		return (getInstance() != null && getInstance().getSocket() != null && getInstance().getSocket().connected());
	}

	public SocketManager(SocketContract socketContract) {
		mInstance = this;
		mSocketContract = socketContract;
	}

	public static boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * Three outcomes are possible. With no chat token it starts a chat session and returns without
	 * touching the socket. On the first call it attaches all listeners and connects. Later calls
	 * connect again only if the socket is down. Because onAuthenticated clears the chat token, any
	 * call made after a successful authentication takes the first path until a new token is
	 * stored.
	 */
	public void connect() {
		if (Utils.isNullOrEmpty(DrabenoApp.getChatToken())) {
			DrabenoApp.initChatSession();
			return;
		}

		if (mSocket == null)
			initSocket();

		// An already authenticated live socket is dropped here. Once connected() is false, the
		// code below connects again, with the listeners already attached, which forces a fresh
		// initialize and authenticate round.
		if (mSocket != null && mSocket.connected() && isAuthenticated())
			mSocket.disconnect();

		// This runs only while the socket is not connected and has none of these listeners yet.
		// Listeners are attached before connect() so that the first "connect" event is not missed.
		if (mSocket != null && !mSocket.connected() && !mSocket.hasListeners("initialized")) {
			// "connect" fires on every successful (re)connection, and each time onConnect restarts
			// the handshake by emitting "initialize".
			mSocket.on("connect", onConnect);
			mSocket.on("disconnect", onDisconnect);
			mSocket.on("connect_error", onConnectError);
			mSocket.on("connecting", onConnecting);
			// A timeout shares the connect-error handler, so it also clears the authenticated
			// flag.
			mSocket.on("connect_timeout", onConnectError);
			mSocket.on("reconnecting", onReconnecting);

			// Besides driving the handshake, this registration is the marker that
			// hasListeners("initialized") checks above to avoid attaching duplicate listeners.
			mSocket.on("initialized", onInitialized);
			mSocket.on("chatauthenticated", onAuthenticated);
			mSocket.on("unauthorized", onUnauthorized);

			mSocket.on("chatsusers", onChatsusers);
			mSocket.on("conversationDeleted", onConversationDeleted);
			mSocket.on("msgserv", onMsgserv);
			mSocket.on("msglast", onMsgLast);
			mSocket.on("msghists", onMsghists);
			mSocket.on("msgrecs", onMsgrecs);
			mSocket.on("msgread", onRead);
			mSocket.on("roommsg", onRoomMsg);
			mSocket.on("conversationread", onConversationRead);
			mSocket.on("typing", onTyping);
			// keep-alive: answer the server's ping
			mSocket.on("chat_ping", args -> {
				if (mSocket != null && mSocket.connected()) {
					try {
						JSONObject jsonObject = new JSONObject();
						Timber.e("onChatPing");
						jsonObject.put("data", "OK");
						mSocket.emit("chat_pong", jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Connecting only after every listener is attached means that the first "connect" and
			// any early server event find a handler.
			mSocket.connect();

		} else if (mSocket != null && !mSocket.connected()) {
			// The listeners are attached already, so each event is still handled once.
			mSocket.connect();
		}
	}

	/**
	 * Nothing happens if the socket is missing or already down. "msgdiscon" is emitted before
	 * disconnect() so that it leaves over the live link. The flag is cleared here as well as in
	 * onDisconnect.
	 */
	public void disconnect() {
		if (mSocket != null && mSocket.connected()) {
			Timber.e("disconnecting...");
			mSocket.emit("msgdiscon");
			mSocket.disconnect();
			authenticated = false;
		}
	}

	/**
	 * On a malformed server URL the exception is logged, mSocket keeps its previous value and
	 * false is returned. Callers guard on mSocket being null rather than on this result.
	 */
	private boolean initSocket() {
		try {
			mSocket = IO.socket(Constants.getChatServerUrl(), getSocketFactoryOptions());
			return true;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * One OkHttpClient serves as both the process-wide socket.io default and this socket's own
	 * call and WebSocket factory. The transports are listed with websocket first and HTTP
	 * long-polling after it.
	 */
	public IO.Options getSocketFactoryOptions() {
		OkHttpClient okHttpClient = new OkHttpClient();
		IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
		IO.setDefaultOkHttpCallFactory(okHttpClient);
		IO.Options options = new IO.Options();
		options.transports = new String[] { "websocket", "polling" };
		options.callFactory = okHttpClient;
		options.webSocketFactory = okHttpClient;
		return options;
	}

	/* listeners */
	private Emitter.Listener onMsghists = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Handles one history item. It is forwarded only while a chat partner is open; with no
			// partner the payload is read and then dropped. Any parsing exception is swallowed
			// without logging, so a malformed payload disappears silently.
			try {
				SocketMessage chatMessage = new SocketMessage();

				// The payload is expected as the first argument. Any other type throws
				// ClassCastException, which the outer catch absorbs.
				JSONObject json = (JSONObject) args[0];
				if(json != null) {
					Timber.e("call.onMsghists: %s", json.toString());
					JSONObject j = json.getJSONObject("data");
					String nummsg = (String) Utils.getCheckedJsonValue(j, "nummsg", TypeOfResult.STRING);
					String user = (String) Utils.getCheckedJsonValue(j, "user", TypeOfResult.STRING);
					String to = (String) Utils.getCheckedJsonValue(j, "to", TypeOfResult.STRING);
					String id = DrabenoApp.getUserId_2();
					UserInfo userInfo = DrabenoApp.getChattingWith();
					// Direction is decided by matching the (user, to) pair against (own id,
					// partner id). For example, with own id "7" and partner "9", user "7" and to
					// "9" give me=true with the own name and picture. User "9" and to "7" give
					// me=false with the partner's data. Any other pair leaves me, name and user id
					// unset but still forwards the message.
					if (userInfo != null) {
						String chataId = DrabenoApp.getChattingWith().getId();
						if (id != null && chataId != null && id.equals(user) && chataId.equals(to)) {
							chatMessage.setMe(true);
							chatMessage.setUserName(DrabenoApp.getUserName());
							chatMessage.setSeed(DrabenoApp.getUserPic());
							chatMessage.setUserId(id);
						} else if (id != null && chataId != null && chataId.equals(user) && id.equals(to)) {
							chatMessage.setMe(false);
							chatMessage.setUserName(userInfo.getUsername());
							chatMessage.setSeed(userInfo.getSeed());
							chatMessage.setUserId(chataId);
						}
						chatMessage.setSenderId(user);

						String type = (String)Utils.getCheckedJsonValue(j, "MessageType", TypeOfResult.STRING);
						if ("Text".equals(type)) {
							chatMessage.setType("Text");
						} else if("Image".equals(type) ) {
							chatMessage.setType("Image");
						} else if("Location".equals(type) ) {
							chatMessage.setType("Location");
							String location = (String)Utils.getCheckedJsonValue(j, "message", TypeOfResult.STRING);
							if(!Utils.isNullOrEmpty(location)) {
								// Location text is "latitude,longitude". For example "48.1,11.5"
								// becomes latitude 48.1 and longitude 11.5. Both values go through
								// Float.parseFloat, so they keep only float precision. A number
								// that fails to parse aborts the whole event through the outer
								// catch.
								String coordinates[] = location.split(",");
								if(coordinates.length > 0) {
									Location loc = new Location("");
									loc.setLatitude(Float.parseFloat(coordinates[0]));
									loc.setLongitude(Float.parseFloat(coordinates[1]));
									chatMessage.setLocation(loc);
								}
							}
						}

						// A non-numeric nummsg is ignored, so msgId keeps its default and the
						// message is still delivered.
						if(nummsg != null) {
							try {
								chatMessage.setMsgId(Long.parseLong(nummsg));
							} catch (Exception ex) {
							}
						}

						String dateSent = (String) Utils.getCheckedJsonValue(j, "DateSent", TypeOfResult.STRING);
						chatMessage.setDateSent(dateSent);

						String dateRead = (String) Utils.getCheckedJsonValue(j, "DateRead", TypeOfResult.STRING);
						chatMessage.setDateRead(dateRead);

						String message = (String) Utils.getCheckedJsonValue(j, "message", TypeOfResult.STRING);
						chatMessage.setData(message);
						// The historic flag is what distinguishes these items from live ones,
						// since both kinds reach the same onNewMessage callback.
						chatMessage.setHistoric(true);
						mSocketContract.onNewMessage(chatMessage);
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	private Emitter.Listener onMsgLast = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Parses the latest message of a conversation for onLastMessage. It needs no open chat
			// partner, and it does not set me, name or picture.
			try {
				SocketMessage chatMessage = new SocketMessage();

				JSONObject json = (JSONObject) args[0];
				if(json != null) {
					Timber.e("call.onMsgLast: %s", json.toString());
					JSONObject j = json.getJSONObject("data");
					String nummsg = (String) Utils.getCheckedJsonValue(j, "nummsg", TypeOfResult.STRING);
					String user = (String) Utils.getCheckedJsonValue(j, "user", TypeOfResult.STRING);
					String to = (String) Utils.getCheckedJsonValue(j, "to", TypeOfResult.STRING);
					String id = DrabenoApp.getUserId_2();
					// userId is set to the other party. With own id "7", user "7" and to "9" it
					// becomes "9"; with user "9" it becomes "9" as well. A null own id makes
					// equals throw, and the catch logs the exception and drops the event.
					if (id.equals(user)) {
						chatMessage.setUserId(to);
					} else {
						chatMessage.setUserId(user);
					}
					chatMessage.setSenderId(user);

					String type = (String)Utils.getCheckedJsonValue(j, "MessageType", TypeOfResult.STRING);
					if("Text".equals(type)) {
						chatMessage.setType("Text");
					} else if("Image".equals(type)) {
						chatMessage.setType("Image");
					} else if("Location".equals(type)) {
						chatMessage.setType("Location");
						String location = (String)Utils.getCheckedJsonValue(j, "message", TypeOfResult.STRING);
						if(!Utils.isNullOrEmpty(location)) {
							String coordinates[] = location.split(",");
							if(coordinates.length > 0) {
								Location loc = new Location("");
								loc.setLatitude(Float.parseFloat(coordinates[0]));
								loc.setLongitude(Float.parseFloat(coordinates[1]));
								chatMessage.setLocation(loc);
							}
						}
					}

					if(nummsg != null) {
						try {
							chatMessage.setMsgId(Long.parseLong(nummsg));
						} catch (Exception ex) {
						}
					}

					String dateSent = (String) Utils.getCheckedJsonValue(j, "DateSent", TypeOfResult.STRING);
					chatMessage.setDateSent(dateSent);

					String dateRead = (String) Utils.getCheckedJsonValue(j, "DateRead", TypeOfResult.STRING);
					chatMessage.setDateRead(dateRead);

					String message = (String) Utils.getCheckedJsonValue(j, "message", TypeOfResult.STRING);
					chatMessage.setData(message);
					chatMessage.setHistoric(false);
					mSocketContract.onLastMessage(chatMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener onRoomMsg = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Parses a room message. Unlike the one-to-one events, its keys are capitalised
			// ("MessageId", "SenderId", "Message").
			try {
				SocketMessage chatMessage = new SocketMessage();

				JSONObject json = (JSONObject) args[0];
				if(json != null) {
					Timber.e("call.onRoomMsg: %s", json.toString());
					JSONObject j = json.getJSONObject("data");
					String messageId = (String)Utils.getCheckedJsonValue(j, "MessageId", TypeOfResult.STRING);
					String room = (String)Utils.getCheckedJsonValue(j, "Room", TypeOfResult.STRING);
					String senderId = (String)Utils.getCheckedJsonValue(j, "SenderId", TypeOfResult.STRING);
					String senderName = (String)Utils.getCheckedJsonValue(j, "SenderName", TypeOfResult.STRING);
					String senderImage = (String)Utils.getCheckedJsonValue(j, "SenderImage", TypeOfResult.STRING);
					String repliesTo = (String)Utils.getCheckedJsonValue(j, "RepliesTo", TypeOfResult.STRING);

					String id = DrabenoApp.getUserId_2();
					String userName = DrabenoApp.getUserName();

					if(messageId != null) {
						try {
							chatMessage.setMsgId(Long.parseLong(messageId));
						} catch (Exception ex) {
						}
					}
					// The message counts as one's own when either the sender id or the sender name
					// matches the current user. A matching name alone is enough. When the own id
					// is null, neither branch runs and me, seed and chatingWithId stay unset.
					if (id != null && userName != null && (id.equals(senderId) || userName.equals(senderName))) {
						chatMessage.setMe(true);
						chatMessage.setSeed(DrabenoApp.getUserPic());
						chatMessage.setChatingWithId(repliesTo);
					} else if ( id != null && !id.equals(senderId)) {
						chatMessage.setMe(false);
						chatMessage.setSeed(senderImage);
						chatMessage.setChatingWithId(repliesTo);
					}

					chatMessage.setUserName(senderName);
					chatMessage.setUserId(senderId);
					chatMessage.setRoomName(room);
					chatMessage.setSenderId(senderId);
					String type = (String)Utils.getCheckedJsonValue(j, "MessageType", TypeOfResult.STRING);
					if("Text".equals(type)) {
						chatMessage.setType("Text");
					} else if("Image".equals(type)) {
						chatMessage.setType("Image");
					} else if("Location".equals(type)) {
						chatMessage.setType("Location");
						// The text is read from "Message" here, while the one-to-one listeners
						// read "message".
						String location = (String)Utils.getCheckedJsonValue(j, "Message", TypeOfResult.STRING);
						if(!Utils.isNullOrEmpty(location)) {
							String coordinates[] = location.split(",");
							if(coordinates.length > 0) {
								Location loc = new Location("");
								loc.setLatitude(Float.parseFloat(coordinates[0]));
								loc.setLongitude(Float.parseFloat(coordinates[1]));
								chatMessage.setLocation(loc);
							}
						}
					}

					String dateSent = (String)Utils.getCheckedJsonValue(j, "DateSent", TypeOfResult.STRING);
					chatMessage.setDateSent(dateSent);
					String message = (String)Utils.getCheckedJsonValue(j, "Message", TypeOfResult.STRING);
					chatMessage.setData(message);
					chatMessage.setHistoric(false);
					mSocketContract.onNewRoomMessage(chatMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener onMsgserv = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Parses a live one-to-one message for onNewMessage. Unlike history items, it is still
			// forwarded when no partner is open, with the raw user and to ids.
			try {
				SocketMessage chatMessage = new SocketMessage();

				JSONObject json = (JSONObject) args[0];
				if(json != null) {
					Timber.e("call.onMsgserv: %s", json.toString());
					JSONObject j = json.getJSONObject("data");
					String IPCountry = (String)Utils.getCheckedJsonValue(j, "IPCountry", TypeOfResult.STRING);
					String nummsg = (String)Utils.getCheckedJsonValue(j, "nummsg", TypeOfResult.STRING);
					String user = (String)Utils.getCheckedJsonValue(j, "user", TypeOfResult.STRING);
					String to = (String)Utils.getCheckedJsonValue(j, "to", TypeOfResult.STRING);
					String id = DrabenoApp.getUserId_2();

					UserInfo userInfo = DrabenoApp.getChattingWith();
					if (userInfo != null) {
						String chataId = DrabenoApp.getChattingWith().getId();
						// Same direction rule as for history, plus chatingWithId. It is set to the
						// partner when the current user sent the message and to the own id when
						// the partner did.
						if (id != null && chataId != null && id.equals(user) && chataId.equals(to)) {
							chatMessage.setMe(true);
							chatMessage.setUserName(DrabenoApp.getUserName());
							chatMessage.setSeed(DrabenoApp.getUserPic());
							chatMessage.setUserId(id);
							chatMessage.setChatingWithId(to);
						} else if (id != null && chataId != null && chataId.equals(user) && id.equals(to)) {
							chatMessage.setMe(false);
							chatMessage.setUserName(userInfo.getUsername());
							chatMessage.setSeed(userInfo.getSeed());
							chatMessage.setUserId(chataId);
							chatMessage.setChatingWithId(id);
						}
					} else {
						chatMessage.setUserId(user);
						chatMessage.setChatingWithId(to);
					}

					chatMessage.setIPCountry(IPCountry);
					chatMessage.setSenderId(user);
					// The type comes from "command" here, not from "MessageType" as in the history
					// and last-message parsers.
					String type = (String)Utils.getCheckedJsonValue(j, "command", TypeOfResult.STRING);
					if("Text".equals(type)) {
						chatMessage.setType("Text");
					} else if("Image".equals(type)) {
						chatMessage.setType("Image");
					} else if("Location".equals(type)) {
						chatMessage.setType("Location");
						String location = (String)Utils.getCheckedJsonValue(j, "message", TypeOfResult.STRING);
						if(!Utils.isNullOrEmpty(location)) {
							String coordinates[] = location.split(",");
							if(coordinates.length > 0) {
								Location loc = new Location("");
								loc.setLatitude(Float.parseFloat(coordinates[0]));
								loc.setLongitude(Float.parseFloat(coordinates[1]));
								chatMessage.setLocation(loc);
							}
						}
					}

					if(nummsg != null) {
						try {
							chatMessage.setMsgId(Long.parseLong(nummsg));
						} catch (Exception ex) {
						}
					}

					String dateSent = (String)Utils.getCheckedJsonValue(j, "DateSent", TypeOfResult.STRING);
					chatMessage.setDateSent(dateSent);
					String dateRead = (String)Utils.getCheckedJsonValue(j, "DateRead", TypeOfResult.STRING);
					chatMessage.setDateRead(dateRead);
					String message = (String)Utils.getCheckedJsonValue(j, "message", TypeOfResult.STRING);
					chatMessage.setData(message);
					chatMessage.setHistoric(false);
					mSocketContract.onNewMessage(chatMessage);
				}
			} catch (Exception e) {
			}
		}
	};
	
	private Emitter.Listener onMsgrecs = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Parses the same fields as onMsgserv but hands the result to onMessageSent instead of
			// onNewMessage. It also swallows failures without logging.
			try {
				SocketMessage chatMessage = new SocketMessage();

				JSONObject json = (JSONObject) args[0];
				if(json != null) {
					Timber.e("call.onMsgrecs: %s", json.toString());
					JSONObject j = json.getJSONObject("data");
					String IPCountry = (String)Utils.getCheckedJsonValue(j, "IPCountry", TypeOfResult.STRING);
					String nummsg = (String)Utils.getCheckedJsonValue(j, "nummsg", TypeOfResult.STRING);
					String user = (String)Utils.getCheckedJsonValue(j, "user", TypeOfResult.STRING);
					String to = (String)Utils.getCheckedJsonValue(j, "to", TypeOfResult.STRING);
					String id = DrabenoApp.getUserId_2();
					
					UserInfo userInfo = DrabenoApp.getChattingWith();
					if (userInfo != null) {
						String chataId = DrabenoApp.getChattingWith().getId();

						if(id != null && chataId != null && id.equals(user) && chataId.equals(to))
						{
							chatMessage.setMe(true);
							chatMessage.setUserName(DrabenoApp.getUserName());
							chatMessage.setSeed(DrabenoApp.getUserPic());
							chatMessage.setUserId(id);
							chatMessage.setChatingWithId(to);
						}
						else if(id != null && chataId != null && chataId.equals(user) && id.equals(to))
						{
							chatMessage.setMe(false);
							chatMessage.setUserName(userInfo.getUsername());
							chatMessage.setSeed(userInfo.getSeed());
							chatMessage.setUserId(chataId);
							chatMessage.setChatingWithId(id);
						}
					} else {
						chatMessage.setUserId(user);
						chatMessage.setChatingWithId(to);
					}
					
					chatMessage.setSenderId(user);
					chatMessage.setIPCountry(IPCountry);
					String type = (String)Utils.getCheckedJsonValue(j, "command", TypeOfResult.STRING);
					if("Text".equals(type)) {
						chatMessage.setType("Text");
					} else if("Image".equals(type)) {
						chatMessage.setType("Image");
					} else if("Location".equals(type)) {
						chatMessage.setType("Location");
						String location = (String)Utils.getCheckedJsonValue(j, "message", TypeOfResult.STRING);
						if(!Utils.isNullOrEmpty(location)) {
							String coordinates[] = location.split(",");
							if(coordinates.length > 0) {
								Location loc = new Location("");
								loc.setLatitude(Float.parseFloat(coordinates[0]));
								loc.setLongitude(Float.parseFloat(coordinates[1]));
								chatMessage.setLocation(loc);
							}
						}
					}

					if(nummsg != null) {
						try {
							chatMessage.setMsgId(Long.parseLong(nummsg));
						} catch (Exception ex) {
						}
					}

					String dateSent = (String)Utils.getCheckedJsonValue(j, "DateSent", TypeOfResult.STRING);
					chatMessage.setDateSent(dateSent);
					String dateRead = (String)Utils.getCheckedJsonValue(j, "DateRead", TypeOfResult.STRING);
					chatMessage.setDateRead(dateRead);
					String message = (String)Utils.getCheckedJsonValue(j, "message", TypeOfResult.STRING);
					chatMessage.setData(message);
					chatMessage.setHistoric(false);
					mSocketContract.onMessageSent(chatMessage);
				}
			} catch (Exception e) {
			}
		}
	};

	private Emitter.Listener onChatsusers = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Collects each value under "data" as a string in key-iteration order and passes the
			// list to onMessageList together with the "more" paging flag. The "user" value is read
			// but not forwarded.
			try {
				JSONObject json = (JSONObject) args[0];
				Timber.e("call.onChatsusers: %s", json.toString());
				List<String> chatsArray = new ArrayList<>();
				JSONObject jo = json.getJSONObject("data");
				Iterator<String> iter = jo.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String chatItem = (String)Utils.getCheckedJsonValue(jo, key, TypeOfResult.STRING);
					chatsArray.add(chatItem);
				}
				String user = (String) Utils.getCheckedJsonValue(json, "user", TypeOfResult.STRING);
				// The cast unboxes a Boolean, so the value is expected to be present.
				boolean more = (Boolean) Utils.getCheckedJsonValue(json, "more", TypeOfResult.BOOLEAN);
				mSocketContract.onMessageList(chatsArray, more);
				Timber.e("onChatsusers.chatsArray: %s", chatsArray.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener onConversationDeleted = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			try {
				JSONObject json = (JSONObject) args[0];
				// Only "profileId" is forwarded. The log line runs after the callback, so a
				// callback that throws prevents the logging.
				String profileId = (String) Utils.getCheckedJsonValue(json, "profileId", TypeOfResult.STRING);
				mSocketContract.onChatDeleted(profileId);
				Timber.e("call.onConversationDeleted: %s", json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener onConnect = args -> {
		// This runs on the first connect and on every automatic reconnect, so each new link
		// repeats initialize and authenticate before requests gated on isAuthenticated() can pass.
		Timber.e("call.onConnect");
		initializeSocket();
	};

	private Emitter.Listener onInitialized = args -> {
		// The payload is only logged. Any "initialized" event moves straight on to authentication.
		try {
			JSONObject json = (JSONObject) args[0];
			Timber.e("call.onInitialized: %s", json.toString());
			initAuthenticate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private Emitter.Listener onAuthenticated = args -> {
		// The flag is set before registerPushToken(), so sendPushToken's isAuthenticated check can
		// pass when the token arrives. Clearing the chat token means a later connect() starts a
		// new chat session instead of reconnecting with the old token.
		try {
			JSONObject json = (JSONObject) args[0];
			Timber.e("call.onAuthenticated: %s", json.toString());
			if(json != null) {
				authenticated = true;
				DrabenoApp.clearChatToken();
				String user = (String) Utils.getCheckedJsonValue(json, "user", TypeOfResult.STRING);
				DrabenoApp.setUserId(user);
				registerPushToken();
				// A SocketAuthenticated event goes to the chat bus when a ChatActivity is visible
				// and to the chat-list bus for any other live visible activity. With no live
				// visible activity, no one is notified.
				if(DrabenoApp.isVisibleActivityAlive()) {
					if (DrabenoApp.getVisibleActivity() instanceof ChatActivity) {
						Timber.e("send: RxChatBus.SocketAuthenticated");
						DrabenoApp.getRxChatBus().send(new RxChatBus.SocketAuthenticated());
					} else {
						Timber.e("send: RxChatListBus.SocketAuthenticated");
						DrabenoApp.getRxChatListBus().send(new RxChatListBus.SocketAuthenticated());
					}
				}
				Timber.e("onAuthenticated: %s", user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private Emitter.Listener onUnauthorized = args -> {
		// Drops the flag and the rejected token, then starts a fresh chat session. The JSON cast
		// comes first, so a non-JSON payload skips all three steps.
		try {
			JSONObject json = (JSONObject) args[0];
			authenticated = false;
			DrabenoApp.clearChatToken();
			DrabenoApp.initChatSession();
			Timber.e("call.onUnauthorized: %s", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private Emitter.Listener onDisconnect = args -> {
		// Only the flag is reset. Reconnecting is left to the socket.io client, whose next
		// "connect" runs the handshake again through onConnect.
		try {
			Timber.e("onDisconnect");
			authenticated = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private Emitter.Listener onConnecting = args -> {
		try {
			Timber.e("call.onConnecting");
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private Emitter.Listener onConnectError = args -> {
		// Also serves "connect_timeout". In both cases later requests see the socket as
		// unauthenticated and call connect() instead of emitting.
		try {
			Timber.e("call.onConnectError");
			authenticated = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private Emitter.Listener onReconnecting = args -> {
		try {
			Timber.e("call.onReconnecting");
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private Emitter.Listener onDie= new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Reads the "die" boolean and forwards it to onDie. Exceptions are swallowed without
			// logging.
			try {
				JSONObject json = (JSONObject) args[0];
				Timber.e("onDie: %s", json.toString());
				boolean die = (Boolean) Utils.getCheckedJsonValue(json, "die", TypeOfResult.BOOLEAN);
				mSocketContract.onDie(die);
			} catch (Exception e) {
			}
		}
	};

	private Emitter.Listener onRead = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Forwards the read receipt for a single message as three strings: message id, other
			// profile id and the date it was read.
			try {
				JSONObject json = (JSONObject) args[0];
				Timber.e("call.onRead %s", json.toString());
				String messageId = (String)Utils.getCheckedJsonValue(json, "messageid", TypeOfResult.STRING);
				String otherProfileId = (String)Utils.getCheckedJsonValue(json, "otherprofileid", TypeOfResult.STRING);
				String dateRead = (String) Utils.getCheckedJsonValue(json, "DateRead", TypeOfResult.STRING);
				mSocketContract.onMessageRead(messageId, otherProfileId, dateRead);
			} catch (Exception e) {
			}
		}
	};

	private Emitter.Listener onConversationRead = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Marks a whole conversation as read by forwarding only the other profile id and the
			// read date.
			try {
				JSONObject json = (JSONObject) args[0];
				Timber.e("call.onConversationRead %s", json.toString());
				String otherProfileId = (String)Utils.getCheckedJsonValue(json, "otherprofileid", TypeOfResult.STRING);
				String dateRead = (String) Utils.getCheckedJsonValue(json, "DateRead", TypeOfResult.STRING);
				mSocketContract.onConversationRead(otherProfileId, dateRead);
			} catch (Exception e) {
			}
		}
	};

	private Emitter.Listener onTyping = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				// The server may send the user id as a number or as a string. For example Integer
				// 42 becomes "42". Any other type fails the String cast and the event is silently
				// dropped.
				String userId = args[0] instanceof Integer ? Integer.toString((Integer) args[0]) : (String) args[0];
				Timber.e("call.onTyping %s", userId);
				mSocketContract.onTyping(userId);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Step one of the handshake. When the socket is up, it emits "initialize" with a fixed
	 * payload. Otherwise it calls connect(), whose "connect" event calls back into this method.
	 */
	public void initializeSocket() {
		try {
			if(mSocket != null && mSocket.connected()) {
				Timber.e("initializeSocket!");
				JSONObject jObj = new JSONObject();
				jObj.put("data", "Connect Stage 1");
				mSocket.emit("initialize", jObj);
			} else {
				connect();
			}
		} catch (JSONException ex) {ex.printStackTrace();
		} catch (Exception ex) {ex.printStackTrace();}
	}

	/**
	 * Step two, normally triggered by "initialized". It sends the chat token, the profile id, the
	 * rooms flag and the app token with a "Bearer " prefix. With no chat token, a new chat session
	 * is started and nothing is emitted.
	 */
	public void initAuthenticate() {
		if(mSocket != null && mSocket.connected()) {
			try {
				if(!Utils.isNullOrEmpty(DrabenoApp.getChatToken())) {
					JSONObject jObj = new JSONObject();
					jObj.put("Token", DrabenoApp.getChatToken());
					jObj.put("ProfileId", DrabenoApp.getUserId_2());
					jObj.put("UsingRooms", true);
					jObj.put("DrabenoToken", "Bearer " + DrabenoApp.getToken());
					mSocket.emit("chatauthenticate", jObj);
					Timber.e("initAuthenticate: %s", jObj.optString("ProfileId"));
				} else {
					DrabenoApp.initChatSession();
				}
			} catch (JSONException ex) {ex.printStackTrace();
			} catch (Exception ex) {ex.printStackTrace();}
		} else {
			connect();
		}
	}

	/**
	 * Requests one page of up to 20 chats. The reply arrives as "chatsusers" and is handled by
	 * onChatsusers. If the socket is not ready, the request is dropped rather than queued, and
	 * only connect() runs.
	 */
	public void getMessagesList(int page) {
		if(mSocket != null && mSocket.connected() && isAuthenticated()) {
			try {
				JSONObject jObj = new JSONObject();
				jObj.put("Authorization", "Bearer " + DrabenoApp.getToken());
				jObj.put("user", DrabenoApp.getUserId_2());
				jObj.put("command", "chatsuser");
				jObj.put("numchats", "20");
				jObj.put("page", page);
				Timber.e("getMessagesList.chatsuser: page %s", page);
				mSocket.emit("chatsuser", jObj);
			} catch (JSONException ex) {ex.printStackTrace();
			} catch (Exception ex) {ex.printStackTrace();}
		} else {
			connect();
		}
	}

	/**
	 * Fetches the push token on an IO thread and passes each emitted token to sendPushToken on the
	 * main thread. The subscription is not kept, so it cannot be cancelled from here.
	 */
	public void registerPushToken() {
		PushyRegister.getTokenObserver()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {

					}
					@Override
					public void onNext(String pushToken) {
						sendPushToken(pushToken);
					}
					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * Sends the token with platform "pushy". When the socket is not authenticated, the token is
	 * not resent later by this method; connect() is called instead.
	 */
	public void sendPushToken(String pushToken) {
		if(mSocket != null && mSocket.connected() && isAuthenticated()) {
			try {
				JSONObject jObj = new JSONObject();
				jObj.put("token", pushToken);
				jObj.put("platform", "pushy");
				mSocket.emit("token-chat", jObj);
				Timber.e("sendPushToken.platform: %s", jObj.optString("platform"));
			} catch (JSONException ex) {ex.printStackTrace();
			} catch (Exception ex) {ex.printStackTrace();}
		} else {
			connect();
		}
	}

	/**
	 * An empty or null id sends nothing, even when the socket is ready.
	 */
	public void deleteConversation(String otherProfileId) {
		if(mSocket != null && mSocket.connected() && isAuthenticated()) {
			try {
				if(!Utils.isNullOrEmpty(otherProfileId)) {
					JSONObject jObj = new JSONObject();
					jObj.put("otherProfileId", otherProfileId);
					Timber.e("deleteConversation: %s", jObj.toString());
					mSocket.emit("deleteConversation", jObj);
				}
			} catch (JSONException ex) {ex.printStackTrace();
			} catch (Exception ex) {ex.printStackTrace();}
		} else {
			connect();
		}
	}

	/**
	 * Asks for up to 25 earlier messages with the MoreMessages command. It sends nothing unless a
	 * chat partner is open, and the "to" argument is used as given, not taken from that partner.
	 */
	public void getChatHistory(String to) {
		if(mSocket != null && mSocket.connected() && isAuthenticated()) {
			try {
				if(DrabenoApp.getChattingWith() != null) {
					JSONObject jObj = new JSONObject();
					jObj.put("user", DrabenoApp.getUserId_2());
					jObj.put("to", to);
					jObj.put("message", " ");
					jObj.put("getnummsg", "25");
					jObj.put("command", "MoreMessages");
					jObj.put("MessageType", "MoreMessages");
					Timber.e("getChatHistory.MoreMessages: %s", jObj.toString());
					mSocket.emit("msgcli", jObj);
				}
			} catch (JSONException ex) {ex.printStackTrace();
			} catch (Exception ex) {ex.printStackTrace();}
		} else {
			connect();
		}
	}

	/**
	 * Same request as the one-argument overload, plus "frommsg" as the message id from which the
	 * server should page back.
	 */
	public void getChatHistory(String to, int fromMsgId) {
		if(mSocket != null && mSocket.connected() && isAuthenticated()) {
			try {
				if (DrabenoApp.getChattingWith() != null) {
					JSONObject jObj = new JSONObject();
					jObj.put("user", DrabenoApp.getUserId_2());
					jObj.put("to", to);
					jObj.put("message", " ");
					jObj.put("frommsg", fromMsgId);
					jObj.put("getnummsg", "25");
					jObj.put("command", "MoreMessages");
					jObj.put("MessageType", "MoreMessages");
					Timber.e("getMoreChatHistory.MoreMessages: %s", jObj.toString());
					mSocket.emit("msgcli", jObj);
				}
			} catch (JSONException ex) {ex.printStackTrace();
			} catch (Exception ex) {ex.printStackTrace();}
		} else {
			connect();
		}
	}

	/**
	 * Text is sent with the same value under both "command" and "MessageType", because the
	 * incoming parsers read the type from one key or the other. The msgid argument is not added to
	 * the payload.
	 */
	public void emitMessage(String to, String msg, long msgid) {
		try {
			if(mSocket != null && mSocket.connected() && isAuthenticated()) {
				JSONObject jObj = new JSONObject();
				jObj.put("user", DrabenoApp.getUserId_2());
				jObj.put("to", to);
				jObj.put("message", msg);
				jObj.put("command", "Text");
				jObj.put("MessageType", "Text");
				mSocket.emit("msgcli", jObj);
			} else {
				connect();
			}
		}catch (JSONException ex) { ex.printStackTrace();
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public void emitPicture(String to, String msg) {
		try {
			if(mSocket != null && mSocket.connected() && isAuthenticated()) {
				JSONObject jObj = new JSONObject();
				jObj.put("user", DrabenoApp.getUserId_2());
				jObj.put("to", to);
				jObj.put("message", msg);
				jObj.put("command", "Image");
				jObj.put("MessageType", "Image");
				Timber.e("emitPicture: %s", jObj.toString());
				mSocket.emit("msgcli", jObj);
			} else {
				connect();
			}
		}catch (JSONException ex) { ex.printStackTrace();
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * The incoming parsers in this class split Location text on a comma into latitude and
	 * longitude, so msg is expected in that "lat,lng" form.
	 */
	public void emitLocation(String to, String msg) {
		try {
			if(mSocket != null && mSocket.connected() && isAuthenticated()) {
				JSONObject jObj = new JSONObject();
				jObj.put("user", DrabenoApp.getUserId_2());
				jObj.put("to", to);
				jObj.put("message", msg);
				jObj.put("command", "Location");
				jObj.put("MessageType", "Location");
				Timber.e("emitLocation: %s", jObj.toString());
				mSocket.emit("msgcli", jObj);
			} else {
				connect();
			}
		}catch (JSONException ex) { ex.printStackTrace();
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Acknowledges receipt of one message. The "user" field carries the "to" argument, and the
	 * message text is a single space.
	 */
	public void sendReceived(String to, String msgid){
		try {
			if(mSocket != null && mSocket.connected() && isAuthenticated()) {
				JSONObject jObj = new JSONObject();
				jObj.put("user", to);
				jObj.put("messageid", msgid);
				jObj.put("message", " ");
				jObj.put("command", "Received");
				mSocket.emit("msgrec", jObj);
				Timber.e("msgrec.emit: %s", jObj.toString());
			} else {
				connect();
			}
		}catch (JSONException ex) { ex.printStackTrace();
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Emits "conversationRead" with only the other profile id.
	 */
	public void sendConversationRead(String otherProfileId){
		try {
			if(mSocket != null && mSocket.connected() && isAuthenticated()) {
				JSONObject jObj = new JSONObject();
				jObj.put("otherProfileId", otherProfileId);
				mSocket.emit("conversationRead", jObj);
				Timber.e("conversationRead.emit: %s", jObj.toString());
			} else {
				connect();
			}
		}catch (JSONException ex) { ex.printStackTrace();
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Emits "allread" with no payload.
	 */
	public void sendMarkAllAsRead(){
		try {
			if(mSocket != null && mSocket.connected() && isAuthenticated()) {
				mSocket.emit("allread");
			} else {
				connect();
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * Asks for the last message exchanged with "to", using the LastMessage command on the same
	 * "msgcli" event as chat messages.
	 */
	public void getLastMessage(String to) {
		try {
			if(mSocket != null && mSocket.connected() && isAuthenticated()) {
				JSONObject jObj = new JSONObject();
				jObj.put("to", to);
				jObj.put("command", "LastMessage");
				Timber.e("getLastMessage: %s", jObj.toString());
				mSocket.emit("msgcli", jObj);
			} else {
				connect();
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike the other senders, this one needs only a live connection, not authentication. It also
	 * never calls connect(), so typing signals sent while the socket is offline are simply lost.
	 * The recipient id is sent as a bare string.
	 */
	public void sendTyping(String to) {
		try {
			if(mSocket != null && mSocket.connected()) {
				Timber.e("sendTyping: %s", to);
				mSocket.emit("typing", to);
			}
		} catch(Exception ex) {ex.printStackTrace();}
	}
}
