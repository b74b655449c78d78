/*
 * Terminal screen that sends typed shell commands to a device over ADB and lists the text that
 * comes back. The send listener wraps the input and calls runCommandAsync, which runs at most one
 * command thread at a time. That thread calls executeCommand, and TerminalOutputUpdater then
 * appends the result and a blank line to outputLines, which the adapter shows.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TerminalFragment extends android.support.v4.app.Fragment
{
    ListView terminalList;

    EditText inputText;
    private TextView headerText;
    private TextView statusText;

    List outputLines = new ArrayList();

    private Thread commandThread;

    public static TerminalFragment newInstance()
    {
        return new TerminalFragment();
    }

    public View.OnClickListener sendClickListener = new TerminalSendListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new TerminalItemClickListener(this);

    void runCommandAsync(String command)
    {
        // A send while a command is still running is ignored, not queued.
        if (commandThread != null && commandThread.isAlive())
            return;

        commandThread = new Thread(new TerminalCommandRunner(this, command));
        commandThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_terminal, container, false);

        terminalList = (ListView) view.findViewById(R.id.listViewTerminal);

        headerText = (TextView) view.findViewById(R.id.textViewTerminalHeader);
        inputText = (EditText) view.findViewById(R.id.editTextTerminal);
        statusText = (TextView) view.findViewById(R.id.textViewTerminalStatus);

        terminalList.setAdapter(new TerminalAdapter(this, getActivity(), outputLines, getActivity().getLayoutInflater()));
        terminalList.setOnItemClickListener(itemClickListener);

        view.findViewById(R.id.buttonTerminalSend).setOnClickListener(sendClickListener);

        // Plain text input with suggestions off, so typed commands are not altered by the
        // keyboard.
        inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        headerText.setText("");

        // Pan mode keeps the input box visible above the soft keyboard instead of resizing the
        // window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return view;
    }

    public String executeCommand(String command)
    {
        StringBuilder sb = new StringBuilder(512);

        String ip = Prefs.getString(getActivity(), "pref_key_device_ip", "127.0.0.1");

        if (ip == null || ip.equals("127.0.0.1"))
        {
            return "";
        }

        AdbShellCommand task = null;

        task = new AdbShellCommand(ip, 5555, command, null);

        // Polls every 100 ms with no time limit, so the caller's thread stays blocked for as long
        // as the task runs.
        Util.sleepQuietly(100);

        while (task.isRunning())
        {
            Util.sleepQuietly(100);
        }

        // collect the payload of every WRTE packet (header is 24 bytes)
        for (Packet item : (ArrayList<Packet>) task.receivedPackets)
        {
            if (item.getCommand() == 1163154007)
            {
                int len = item.getDataLength();

                if (len > 0)
                {
                    // Payload bytes start after the header: a packet whose data length is 5 gives
                    // bytes 24 to 28, decoded with the platform's default charset.
                    String str = new String(item.getData(), 24, len);

                    sb.append(str);
                }
            }
        }

        return sb.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
}
