/*
 * Holds the app-wide animation state: the chosen first avatar, an optional second avatar, the
 * command groups of the current message, and the paths, URLs and text of the last generated video.
 * The avatar setters keep SharedData's active pack in step, notify registered listeners and send
 * Google Analytics selection events. getAnimationRequestData builds a request from the avatars and
 * commands, and its shape depends on whether a second avatar is set. getFbMessagerShareParams
 * wraps the last video file together with FbMetaData JSON for Messenger sharing.
 */
package com.taldavan.model;

import android.net.Uri;

import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.taldavan.BackendConfig;
import com.taldavan.application.Common;
import com.taldavan.application.TaldavanApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.solderel.Actor;
import net.solderel.ActorAction;
import net.solderel.ActorAliases;
import net.solderel.AnimationRequestData;
import net.solderel.Command;
import net.solderel.OutputFormat;
import net.solderel.Scenario;
import net.solderel.Scene;

/**
 * Eager singleton. The constructor reads the application's SharedData, so
 * TaldavanApplication.getInstance must already work on first access.
 */
public final class Toon {
  private static final Toon sInstance = new Toon();
  /**
   * Each inner list is one message group. In a two-avatar scene the outer order decides which
   * actor each group goes to.
   */
  private ArrayList<ArrayList<Command>> mCommands;
  private ArrayList<ArrayList<Command>> mLastCommands;
  private Avatar mFirstAvatar;
  private Avatar mSecondAvatar;
  /**
   * The local video is 1080 by 608, about 1.776 to 1. The server size of 688 by 388, about 1.773
   * to 1, is kept separately.
   */
  private final int mVideoHeight;
  private final int mVideoWidth;
  private final int mServerVideoWidth;
  private final int mServerVideoHeight;
  /**
   * Copy-on-write, so a listener may add or remove listeners while being notified. Each
   * notification loop walks a snapshot of the list.
   */
  private final CopyOnWriteArrayList<OnAvatarChangeListener> mOnAvatarChangeListenerList;
  private String mLastVideoPath,
      mLastPreviewPath,
      mLastVideoUrl,
      mLastPreviewUrl,
      mGeneratingMessageString,
      mLastMessageString;
  private ArrayList<Command> mCachedTalkCommands;

  public static Toon getInstance() {
    return sInstance;
  }

  private Toon() {
    mCommands = new ArrayList<>();
    mLastCommands = new ArrayList<>();
    TaldavanApplication application = TaldavanApplication.getInstance();
    SharedData sharedData = application.getSharedData();
    // Starts on the first avatar of the active pack's collection, so that collection must be
    // non-empty.
    mFirstAvatar = Common.getAvatarCollection(sharedData.getActivePack())[0];
    mSecondAvatar = null;
    mVideoHeight = 608;
    mVideoWidth = 1080;
    mServerVideoWidth = 688;
    mServerVideoHeight = 388;
    mOnAvatarChangeListenerList = new CopyOnWriteArrayList<>();
  }

  public int getServerVideoWidth() {
    return mServerVideoWidth;
  }

  public int getServerVideoHeight() {
    return mServerVideoHeight;
  }

  public ArrayList<ArrayList<Command>> getCommands() {
    return mCommands;
  }

  /**
   * Flattens every group into one list of the commands whose type is talk, as a snapshot. Later
   * setCommands calls are not reflected until this runs again. getCachedTalkCommands returns null
   * before the first call.
   */
  public void cacheTallkCommands() {
    ArrayList<Command> commands = new ArrayList<>();
    for (ArrayList<Command> mCommand : mCommands) {
      for (Command command : mCommand) {
        if (command.type.equals("talk")) {
          commands.add(command);
        }
      }
    }
    mCachedTalkCommands = commands;
  }

  public ArrayList<Command> getCachedTalkCommands() {
    return mCachedTalkCommands;
  }

  /**
   * Some message exists anywhere
   *
   * @return false if no messages
   */
  public boolean getHasValidCommands() {
    // With one avatar, only the commands kept by getValidCommandsForSingle count. With two
    // avatars, every command counts. For example, a single group holding only kiss gives false
    // with one avatar but true with two.
    int commandsSize = 0;
    if (mSecondAvatar == null) {
      commandsSize = getValidCommandsForSingle().size();
    } else {
      for (ArrayList<Command> mCommand : mCommands) {
        commandsSize += mCommand.size();
      }
    }
    return commandsSize != 0;
  }

  public void setCommands(ArrayList<ArrayList<Command>> commands) {
    mCommands = commands;
  }

  /**
   * Flattens the groups into one list, dropping commands whose value is kiss or cake in any case,
   * or exactly beat, gun or flower. Group boundaries are lost.
   */
  public ArrayList<Command> getValidCommandsForSingle() {
    ArrayList<Command> commands = new ArrayList<>();
    for (ArrayList<Command> mCommand : mCommands) {
      for (Command command : mCommand) {
        if (!(command.value.equalsIgnoreCase("kiss")
            || command.value.equalsIgnoreCase("cake")
            || command.value.equals("beat")
            || command.value.equals("gun")
            || command.value.equals("flower"))) {
          commands.add(command);
        }
      }
    }
    return commands;
  }

  public Avatar getFirstAvatar() {
    return mFirstAvatar;
  }

  /**
   * Commits a pending pack switch first. When the shown pack differs from the active one, it
   * becomes active and the second avatar is cleared, which calls changeSecondAvatar with null if
   * one was set. Listeners then get changePack.
   */
  public void setFirstAvatar(Avatar avatar) {
    TaldavanApplication application = TaldavanApplication.getInstance();
    SharedData sharedData = application.getSharedData();
    if (sharedData.getShowPack() != sharedData.getActivePack()) {
      sharedData.setActivePack(sharedData.getShowPack());
      setSecondAvatar(null);
      if (mOnAvatarChangeListenerList != null) {
        for (OnAvatarChangeListener onAvatarChangeListener : mOnAvatarChangeListenerList) {
          onAvatarChangeListener.changePack(sharedData.getShowPack());
        }
      }
    }
    // Avatars are compared by actor name, ignoring case, so an avatar with the same name from
    // another pack neither replaces the stored one nor fires events. The tracking action uses the
    // pack committed above, in the form chr_, then the tracker name, then the actor.
    if (!avatar.getActor().equalsIgnoreCase(mFirstAvatar.getActor())) {
      mFirstAvatar = avatar;
      if (mOnAvatarChangeListenerList != null) {
        for (OnAvatarChangeListener onAvatarChangeListener : mOnAvatarChangeListenerList) {
          onAvatarChangeListener.changeFirstAvatar(mFirstAvatar);
        }
      }
      Tracker tracker = application.getTracker();
      tracker.send(new HitBuilders.EventBuilder()
          .setCategory("chr_select_first")
          .setAction(String.format("chr_%s_%s", Common.getAvatarCollectionTrackerName(sharedData.getActivePack()), avatar.getActor()))
          .build()
      );
    }
  }

  public Avatar getSecondAvatar() {
    return mSecondAvatar;
  }

  @SuppressWarnings("SimplifiableIfStatement")
  public boolean hasSecondAvatar() {
    return (mSecondAvatar != null);
  }

  public void setSecondAvatar(Avatar avatar) {
    // Cases: null to null changes nothing. Null to an avatar sets it, notifies and tracks. An
    // avatar to null sets and notifies without tracking. A different actor name sets, notifies and
    // tracks. The same name, ignoring case, changes nothing.
    final boolean isCurrentNull = (mSecondAvatar == null);
    final boolean isAvatarNull = (avatar == null);

    final boolean isOnlyCurrentNull = (isCurrentNull && !isAvatarNull);
    final boolean isOnlyAvatarNull = (!isCurrentNull && isAvatarNull);
    boolean isDifferent =
        !isCurrentNull &&
            !isAvatarNull &&
            !avatar.getActor().equalsIgnoreCase(mSecondAvatar.getActor());
    // Adding a second avatar where there was none also counts as different, so that first
    // selection is tracked.
    isDifferent = isDifferent || isOnlyCurrentNull;

    if (isOnlyCurrentNull || isOnlyAvatarNull || isDifferent) {
      mSecondAvatar = avatar;
      if (mOnAvatarChangeListenerList != null)
        for (OnAvatarChangeListener onAvatarChangeListener : mOnAvatarChangeListenerList) {
          onAvatarChangeListener.changeSecondAvatar(mSecondAvatar);
        }
      if (isDifferent) {
        TaldavanApplication application = TaldavanApplication.getInstance();
        Tracker tracker = application.getTracker();
        SharedData sharedData = application.getSharedData();
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("chr_select_second")
            .setAction(
                String.format(
                    "chr_%s_%s",
                    Common.getAvatarCollectionTrackerName(sharedData.getActivePack()),
                    avatar.getActor()
                )
            )
            .build()
        );
      }
    }
  }

  /**
   * Appends without checking for duplicates, so a listener added twice is notified twice. Removal
   * drops one occurrence.
   */
  public void setOnAvatarChangeListener(OnAvatarChangeListener onAvatarChangeListener) {
    mOnAvatarChangeListenerList.add(onAvatarChangeListener);
  }

  public void removeOnAvatarChangeListener(OnAvatarChangeListener onAvatarChangeListener) {
    mOnAvatarChangeListenerList.remove(onAvatarChangeListener);
  }

  public AnimationRequestData getAnimationRequestData() {
    Actor[] actors;
    // The actor aliases are the fixed strings 1 and 2, and alias 2 exists only when a second
    // avatar is set.
    if (getSecondAvatar() == null) {
      actors = new Actor[] {new Actor("1", getFirstAvatar().getActor())};
    } else {
      actors = new Actor[] {
          new Actor("1", getFirstAvatar().getActor()),
          new Actor("2", getSecondAvatar().getActor())
      };
    }
    OutputFormat outputFormat;
    // The two formats differ only in their fourth and fifth flags: true for a single avatar, false
    // for two.
    if (getSecondAvatar() == null) {
      outputFormat = new OutputFormat(
          "video",
          "voice",
          true,
          true,
          true,
          null,
          null,
          false
      );
    } else {
      outputFormat =  new OutputFormat(
          "video",
          "voice",
          true,
          false,
          false,
          null,
          null,
          false
      );
    }

    ActorAliases actorAliases;
    if (getSecondAvatar() == null) {
      actorAliases = new ActorAliases("1");
    } else {
      actorAliases = new ActorAliases("1", "2");
    }
    AnimationRequestData animationRequestData;
    if (getSecondAvatar() == null) {
      // A single avatar gets one action holding the filtered, flattened command list.
      Scenario scenario = new Scenario(
          new Scene[] {
              new Scene(
                  actorAliases,
                  new ActorAction[]{new ActorAction("1", getValidCommandsForSingle())}
              )
          }
      );
      // Each call creates a new random request id.
      animationRequestData = new AnimationRequestData(
          UUID.randomUUID().toString(),
          outputFormat,
          actors,
          scenario
      );
    } else {
      // One action slot per command group, filled by the loop below.
      Scene scene = new Scene(
          actorAliases,
          new ActorAction[getCommands().size()]);
      // Message groups alternate between the first and second actor
      int actorIndex = 1;
      // actorIndex flips between 1 and -1, so groups 0, 1 and 2 go to actors 1, 2 and 1.
      for (int i = 0; i < getCommands().size(); i++) {
        scene.actions[i] = new ActorAction((actorIndex == 1 ? "1" : "2"), getCommands().get(i));
        actorIndex *= -1;
      }
      animationRequestData = new AnimationRequestData(
          UUID.randomUUID().toString(),
          outputFormat,
          actors,
          new Scenario(new Scene[] {scene})
      );
    }
    return animationRequestData;
  }

  public String getBaseUrl() { return BackendConfig.getInstance().getToonCdnUrl(); }

  public String getLastVideoPath() {
    return mLastVideoPath;
  }

  public void setLastVideoPath(String lastVideoPath) {
    mLastVideoPath = lastVideoPath;
  }

  public String getLastPreviewPath() {
    return mLastPreviewPath;
  }

  public void setLastPreviewPath(String lastPreviewPath) {
    mLastPreviewPath = lastPreviewPath;
  }

  public String getLastVideoUrl() {
    return mLastVideoUrl;
  }

  public void setLastVideoUrl(String lastVideoUrl) {
    mLastVideoUrl = lastVideoUrl;
  }

  public String getLastPreviewUrl() {
    return mLastPreviewUrl;
  }

  public void setLastPreviewUrl(String lastPreviewUrl) {
    mLastPreviewUrl = lastPreviewUrl;
  }

  public int getVideoWidth() {
    return mVideoWidth;
  }

  public int getVideoHeight() {
    return mVideoHeight;
  }

  /**
   * Float division of width by height, so 1080 / 608 gives about 1.776.
   */
  public float getVideoAspect() {
    return (float)mVideoWidth / mVideoHeight;
  }

  public void setGeneratingMessageString(String messageString) {
    mGeneratingMessageString = messageString;
  }

  /**
   * Copies whatever was last passed to setGeneratingMessageString, or null if that was never
   * called.
   */
  public void setLastMessageString() {
    mLastMessageString = mGeneratingMessageString;
  }

  public String getLastMessageString() {
    return mLastMessageString;
  }

  /**
   * Stores the same list reference, not a copy. In-place changes to the current groups show up in
   * the saved ones, while a later setCommands leaves them untouched.
   */
  public void saveLastCommands() {
    mLastCommands = mCommands;
  }

  public ArrayList<ArrayList<Command>> restoreLastCommands() {
    return mLastCommands;
  }

  /**
   * Requires a last video path, since a null path makes the File constructor throw. The metadata
   * comes from a fresh FbMetaData, so it reflects the pack and avatars at call time, which may
   * differ from those in the video.
   */
  public ShareToMessengerParams getFbMessagerShareParams() {
    File file = new File(getLastVideoPath());
    Uri uri = Uri.fromFile(file);
    String json = new Gson().toJson(new FbMetaData());
    return ShareToMessengerParams.newBuilder(uri, "video/mp4")
        .setMetaData(json)
        .build();
  }

  /**
   * Implementers receive pack changes, first-avatar changes and second-avatar changes, including
   * null when the second avatar is cleared.
   */
  public interface OnAvatarChangeListener {
    void changeFirstAvatar(Avatar avatar);
    void changeSecondAvatar(Avatar avatar);
    void changePack(Common.Pack pack);
  }
}
