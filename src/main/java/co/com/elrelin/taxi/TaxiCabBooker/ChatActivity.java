/*
 * Chat screen for a trip. It shows the session's message list and a tappable list of predefined
 * messages that the client sends to the trip's driver. onCreate marks the session as on the chat
 * view, registers on the default EventBus, builds the pager and, when no predefined list is
 * cached, requests one over the web socket. Static fields are shared with PlaceholderFragment: the
 * fragment publishes its message list view and predefined adapter, and the event handlers and
 * sendChatMessage update them. Incoming messages arrive as LocalMessageReceivedEvt and the
 * server's predefined list arrives as PredefinedMessagesEvent.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.com.elrelin.taxi.TaxiCabBooker.common.RecyclerTouchListener;
import co.com.elrelin.taxi.TaxiCabBooker.common.RecyclerViewClickListener;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.Utilities;
import co.com.elrelin.taxi.TaxiCabBooker.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.PredefinedMessageRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.SendMessageRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.PredefinedMessage;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Static so that the static addNewMessage can read it; each onCreate replaces it.
     */
    private static TabLayout mTabLayout;
    private static Context mContext;
    private static final Logger tracer = LoggerFactory.getLogger(ContentFragmentMap.class.getSimpleName());
    /**
     * Set by PlaceholderFragment.onCreateView; addNewMessage and onResume reach the visible
     * message list through it.
     */
    private static RecyclerView materialListViewReceivedMsg;
    /**
     * Predefined-message list views keyed by sender type, filled by onCreateView.
     */
    private static HashMap<Integer, RecyclerView> materialListViewHashMapPredefinedMsg = new HashMap<Integer, RecyclerView>();
    private static HashMap<Integer, ChatMessageAdapter> mChatMessagesHashMapPredefinedMsg = new HashMap<Integer, ChatMessageAdapter>();
    private static HashMap<Integer, ChatPredefinedMessageAdapter> mPredefinedMessagesHashMapPredefinedMsg = new HashMap<Integer, ChatPredefinedMessageAdapter>();
    private static ChatMessageAdapter mChatMessageAdapter;
    /**
     * Overwritten by onCreate and by each onCreateView; the PredefinedMessagesEvent handler
     * updates whichever instance is current.
     */
    private static ChatPredefinedMessageAdapter mChatPredefinedMessageAdapter;
    /**
     * Receiver of every message sent from this screen, read from the current trip in onCreate.
     */
    private static long driverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ChatMessageAdapter.addMessage only appends while this flag is set, so it is set before
        // any page or send path can add messages.
        Session.setOnChatView(true);
        setContentView(R.layout.activity_chat);
        mContext = getApplicationContext();
        // Registering here, before the request further down is sent, lets the
        // PredefinedMessagesEvent handler receive the reply.
        RegisterEventBus();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Insta-Chat");

        // Create the adapter that will return a fragment for each section
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // When the layout has no tabs view, the pager is used without tabs.
        if(mTabLayout!=null) {
            mTabLayout.setupWithViewPager(mViewPager);
        }

        // Expects a current trip with a driver; the id is kept for sendChatMessage.
        driverId = Session.getCurrentTrip().getDriver().getId();

        // The request is sent only when no list is cached and a user with a non-empty session id
        // exists. Otherwise the cached list is wrapped in an adapter right away.
        if (Session.getChat().getPredefinedMessages() == null && Session.getCurrentUserData() != null) {
            if (!Utilities.IsNullOrEmpty(Session.getCurrentUserData().getSessionId())) {
                PredefinedMessageRqst predefinedMessageRqst = new PredefinedMessageRqst();
                predefinedMessageRqst.setMsgVer(1);
                // The class name is serialized into the JSON together with the version and session
                // id.
                predefinedMessageRqst.setClassName("co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst");
                predefinedMessageRqst.setSid(Session.getCurrentUserData().getSessionId());

                String json = new Gson().toJson(predefinedMessageRqst);
                // The reply is handled by the PredefinedMessagesEvent handler below.
                WebSocketHelper.getWebSocketFactory()
                        .sendMessage(json);
            } else {
                tracer.error("ChatActivity.onCreate: Invalid CurrentUserData");
            }
        } else {
            mChatPredefinedMessageAdapter = new ChatPredefinedMessageAdapter(Session.getChat().getPredefinedMessages());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Points the message list at the session client list, which may have grown while paused,
        // then scrolls to its last item; with 5 messages pos is 4. Any exception inside is
        // discarded, so the registration below still runs.
        try {
            if (materialListViewReceivedMsg != null) {
                ((ChatMessageAdapter) materialListViewReceivedMsg.getAdapter()).addMessageList(Session.getMessageClientList());
                int pos = materialListViewReceivedMsg.getAdapter().getItemCount() - 1;
                materialListViewReceivedMsg.requestLayout();
                materialListViewReceivedMsg.scrollToPosition(pos);
            }
        } catch(Exception e) {

        }

        // onPause undoes registration, so events reach this screen only while it is resumed; the
        // isRegistered check makes the repeat after onCreate harmless.
        RegisterEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onStop and onDestroy repeat this; the guarded helper turns the extra calls into no-ops.
        UnregisterEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnregisterEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnregisterEventBus();
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.LocalMessageReceivedEvt event) {
        // Chat.addMessage, which posted this event, already appended the message to the session
        // client list the page shows, so the list only needs to be told of the insertion.
        addNewMessage(event.obj, false);
    }

    /**
     * Send replies arrive here and are ignored.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.SendMessageRespEvent event) {
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.PredefinedMessagesEvent event) {
        // A cached list is kept; the server's copy is stored only when none exists yet.
        if (Session.getChat().getPredefinedMessages() == null) {
            Session.getChat().setPredefinedMessages(event.obj.getMessages());
        }
        // The list may arrive after the page built its adapter from no list.
        if (mChatPredefinedMessageAdapter != null) {
            mChatPredefinedMessageAdapter.setPredefinedMessages(Session.getChat().getPredefinedMessages());
        }
    }

    /**
     * Does nothing without a current trip and driver. Builds a SendMessageRqst for the chosen
     * predefined message id, sent as the client to driverId. It serializes the request with Gson,
     * sends it over the web socket, then echoes it into the visible list as a local MessageEvt.
     */
    private static void sendChatMessage (Long messageId) {
        if (Session.getCurrentTrip() != null && Session.getCurrentTrip().getDriver() != null) {
            SendMessageRqst sendMessageRqst = new SendMessageRqst();
            sendMessageRqst.setMsgVer(1);
            sendMessageRqst.setClassName("co.com.elrelin.taxi.dto.messenger.SendMessageRqst");
            sendMessageRqst.setSid(Session.getCurrentUserData().getSessionId());
            sendMessageRqst.setPredefinedMessageId(messageId);
            sendMessageRqst.setSenderType(SendMessageRqst.SenderType.CLIENT.ordinal());
            // The consecutive value comes from Utilities.getRandomFromSeed seeded with the user
            // id.
            sendMessageRqst.setConsecutive(Utilities.getRandomFromSeed(Session.getCurrentUserData().getUserId()));
            sendMessageRqst.setReceiverUserId(driverId);

            String json = new Gson().toJson(sendMessageRqst);
            WebSocketHelper.getWebSocketFactory()
                    .sendMessage(json);

            // The local echo carries the user id, the predefined id and the client sender type,
            // with empty strings in both text arguments.
            MessageEvt messageEvt
                    = new MessageEvt(Session.getCurrentUserData().getUserId(), "", messageId,
                    SendMessageRqst.SenderType.CLIENT.ordinal(), "");

            addNewMessage(messageEvt, true);
        }
    }

    /**
     * Reads the static list view and tab layout, so it works only after onCreate and onCreateView
     * have run. For a local message it appends through the adapter itself; for a remote one the
     * list already holds it. Either way the new last index is notified and shown: with 4 items,
     * pos is 3.
     */
    private static void addNewMessage(MessageEvt messageEvt, boolean senderLocal) {

        int pos = 0;
        int itemSelected = mTabLayout.getSelectedTabPosition();

        if (!senderLocal) {
            itemSelected = messageEvt.getSenderType() - 1;
        } else {
            ((ChatMessageAdapter) materialListViewReceivedMsg.getAdapter()).addMessage(messageEvt);
        }

        pos = materialListViewReceivedMsg.getAdapter().getItemCount() - 1;
        materialListViewReceivedMsg.getAdapter().notifyItemInserted(pos);
        materialListViewReceivedMsg.scrollToPosition(pos);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void RegisterEventBus() {
        // EventBus rejects a second registration of the same subscriber, so this check lets
        // onCreate and onResume both call it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void UnregisterEventBus() {
        // Failures are logged, not thrown, so the calling lifecycle method finishes normally.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Throwable t) {
            tracer.error("UnregisterEventBus", t);
        }
    }

    /**
     * Supplies the pager's pages; with getCount fixed at 1, only section 0 is ever created.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    // Shows the client's full name when client chat is enabled, otherwise a fixed
                    // label; any other position gets a null title.
                    title = Session.getChat().isClientChatEnabled() ? Session.getCurrentTrip().getClient().getFullName() : "Usuario";
                    break;
            }
            return title;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {


        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments bundle so it is still readable when the
            // system recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
            //recycler
            RecyclerView mMTLReceivedMsg;

            // Section 1 maps to sender type 2; every other section uses its own number, so the one
            // page uses type 0.
            int senderType = getArguments().getInt(ARG_SECTION_NUMBER);

            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                senderType = 2;
            }

            mMTLReceivedMsg = (RecyclerView) rootView.findViewById(R.id.chat_msg_received);

            // This adapter starts on the history for senderType but is switched to the session
            // client list at the end of this method.
            mChatMessageAdapter = new ChatMessageAdapter(Session.getChat().getChatHistoryByChatType(senderType));

            //layout set
            LinearLayoutManager linearLayoutManagerReceived = new LinearLayoutManager(rootView.getContext());
            linearLayoutManagerReceived.setOrientation(LinearLayoutManager.VERTICAL);

            // A fixed size tells RecyclerView that adapter changes do not resize the list view
            // itself.
            mMTLReceivedMsg.setHasFixedSize(true);
            mMTLReceivedMsg.setLayoutManager(linearLayoutManagerReceived);
            mMTLReceivedMsg.setItemAnimator(new DefaultItemAnimator());
            mMTLReceivedMsg.setAdapter(mChatMessageAdapter);

            //scroll to bottom
            mMTLReceivedMsg.scrollToPosition(mChatMessageAdapter.getItemCount() - 1);

            mMTLReceivedMsg.setClickable(true);
            mMTLReceivedMsg.setFadingEdgeLength(0);
            mMTLReceivedMsg.setHovered(true);

            ////////////////////////////////////////////////////////////////////////////////////
            //MESSAGE
            mChatPredefinedMessageAdapter = new ChatPredefinedMessageAdapter(Session.getChat().getPredefinedMessages());

            RecyclerView mMTLPredefinedMsg = (RecyclerView) rootView.findViewById(R.id.chat_msg_predefined_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            mMTLPredefinedMsg.setHasFixedSize(true);
            mMTLPredefinedMsg.setLayoutManager(linearLayoutManager);
            mMTLPredefinedMsg.setItemAnimator(new DefaultItemAnimator());
            mMTLPredefinedMsg.setAdapter(mChatPredefinedMessageAdapter);

            //scroll to top
            mMTLPredefinedMsg.scrollToPosition(0);

            mMTLPredefinedMsg.setClickable(true);
            mMTLPredefinedMsg.setHovered(true);

            mMTLPredefinedMsg.setBackgroundColor(Color.parseColor("#B9B9B9"));
            // A tap sends the predefined message at the tapped position; long presses do nothing.
            mMTLPredefinedMsg.addOnItemTouchListener(
                    new RecyclerTouchListener(getContext(), mMTLPredefinedMsg, new RecyclerViewClickListener() {
                        @Override
                        public void onClick(View view, final int position) {
                            // The position indexes the session's cached list, so that list must
                            // match the adapter's rows in order.
                            sendChatMessage(Session.getChat().getPredefinedMessages().get(position).getId());
                        }

                        @Override
                        public void onLongClick(View view, int position) {
                        }
                    })
            );

            // With one page, this map holds only key 0.
            materialListViewHashMapPredefinedMsg.put(senderType, mMTLPredefinedMsg);

            // Publishing the view lets the static addNewMessage and onResume reach this page.
            materialListViewReceivedMsg = mMTLReceivedMsg;

            // From here the adapter shows the session client list, the same list that
            // Chat.addMessage and ChatMessageAdapter.addMessage append to.
            if (materialListViewReceivedMsg != null) {
                ((ChatMessageAdapter) materialListViewReceivedMsg.getAdapter()).addMessageList(Session.getMessageClientList());
            }

            return rootView;
        }
    }
}
