/*
 * Turns a toggle module into a description for display. The module's name is matched against a
 * fixed table of Russian-language texts. Names not in the table fall back to the module's own
 * description, but only if that description contains Cyrillic; otherwise the result is an empty
 * string. The lookup is stateless and static, so calls need no setup and no order.
 */
package app.hud;

/**
 * The class is final and has a private constructor, so it exists only to hold the static lookup.
 */
public final class ModuleDescriptions {

  /**
   * Never returns null: known keys get fixed text, anything else gets the custom name or an empty
   * string. The key is the module's name.
   */
  public static String getDescription(ToggleModule module) {
    // Keys must match exactly, including case, so "sprint" or "Sprint " will not find the "Sprint"
    // entry and falls to the default branch. getInfo() is called a second time in that branch.
    String rawKey = module.getInfo().getName();
    // A switch on a String compares labels with equals, so a null name throws NullPointerException
    // here, before the fallback can run. Each label must be unique or the switch will not compile,
    // which is why the order of cases does not matter.
    String description = switch (rawKey) {
      // Each arrow case yields its constant directly with no fall-through. For example, a module
      // named "Zoom" returns the text on the "Zoom" case and never looks at its own desc().
      case "Interface" -> "Включает и настраивает элементы HUD: хотбар, эффекты, броню и другое.";
      case "Ambience" -> "Одиннадцать шейдеров неба: цвет, скорость, яркость и туман.";
      case "Theme" -> "Настраивает основной цвет, палитру и яркость интерфейса BelriVik.";
      case "Gui" -> "Меню клиента: размер карты, тема, размытие, интерфейс, звук и язык.";
      case "Sprint" -> "Автоматически включает бег, когда игрок начинает движение.";
      case "Zoom" -> "Приближает камеру, пока удерживается назначенная клавиша.";
      case "ClickPearl" -> "Позволяет назначить клавишу для быстрого использования жемчуга края.";
      case "StreamerMode" -> "Скрывает реальный ник на экране.";
      case "AspectRatio" -> "Растягивает мир и руку под выбранное соотношение сторон на весь экран; интерфейс не искажается.";
      case "FullBright" -> "Освещает мир целиком: ночным зрением или собственной гаммой.";
      case "NoRender" -> "Скрывает выбранные визуальные эффекты Minecraft.";
      case "SwingAnimation" -> "Анимации предметов и положение рук от первого лица.";
      case "TargetESP" -> "Кольцо, кристаллы, призрачный след, пламя, глифы, радар, кольцо здоровья, прожектор, клетка, сканер, захват, гироскоп, созвездие, щит и молния на выбранной цели.";
      case "JumpCircle" -> "Кольца, волна HitEffect или подушка из объёмных частиц, разлетающаяся при приземлении.";
      case "Particles" -> "Объёмные частицы с физикой: разлетаются от ударов, сыплются со следа и кружат вокруг игрока.";
      case "BlockOutline" -> "Одиннадцать материалов выбранного блока: цвет, скорость и обводка.";
      case "ItemPhysics" -> "Физика выпавших предметов: кувырок в полёте, укладка плашмя и режим ItemPhysic Lite.";
      case "PvPAlert" -> "Предупреждает о низком здоровье, конце эффектов и поломке брони.";
      case "HitEffect" -> "Показывает настраиваемый визуальный эффект при попадании.";
      case "Crosshair" -> "Рисует настраиваемый прицел с выбором формы, размера и цвета.";
      case "BetterWorld" -> "Настраивает время суток, погоду и цвет воды.";
      case "AutoRespawn" -> "Автоматически возрождает игрока после смерти.";
      case "NicknameAlert" -> "Подсвечивает сообщения с вашим ником и воспроизводит звук.";
      case "BetterChat" -> "Бесконечный чат, время сообщений, история и фильтр сообщений.";
      case "Regions" -> "Рисует сетку чанков и границы региона WorldGuard.";
      case "Binds" -> "Отправляет заданную команду или фразу по нажатию выбранной клавиши.";
      case "ItemScroller" -> "Переносит предметы колесом мыши и протяжкой с Shift в любом инвентаре.";
      case "ChestSorter" -> "Раскладывает содержимое открытого сундука по порядку одной клавишей.";
      case "ExtraTab" -> "Снимает лимит в 80 игроков в TAB: настраиваются строки, столбцы и общее число.";
      case "ClientSound" -> "Воспроизводит звук при включении или выключении визуальных функций.";
      case "HitSound" -> "Воспроизводит звук при попадании по цели.";
      case "KillSound" -> "Воспроизводит звук после победы над игроком или существом.";
      case "LockSlot" -> "Не даёт выбросить предмет из защищённого слота хотбара.";
      case "HitboxColor" -> "Подсвечивает хитбоксы сущностей выбранным цветом.";
      case "ChinaHat" -> "Соломенная шляпа над головой: ширина, высота, цвет и вращение.";
      case "FakePlayer" -> "Создаёт тренировочного противника со здоровьем игрока и тотемами, видного только вам.";
      case "KillEffect" -> "Столб света, взрыв, души, осколки, портал, волна, молния, имплозия, вокселизация, печать, распад, разрез и кровь на месте побеждённой цели.";
      case "Cosmetics" -> "Крылья, нимбы, головные уборы, вещи за спиной, хвосты и ауры: выбираются в гардеробе.";
      case "Prediction" -> "Показывает траекторию снарядов: брошенных и тех, что в руке.";
      // This branch is reached for any name not listed above, including new modules that have no
      // table entry yet.
      default -> {
        // Fall back to the module's own description only when it contains Cyrillic characters
        String desc = module.getInfo().desc();
        // The range 0x0400–0x052F covers the Cyrillic and Cyrillic Supplement blocks, and one such
        // code point anywhere is enough. So "Мод 2" is returned as is, while "Mod 2" or a null
        // description gives an empty string.
        yield desc != null && desc.codePoints().anyMatch(c -> c >= 0x0400 && c <= 0x052F)
            ? desc
            : "";
      }
    };

    return description;
  }

  /**
   * Blocks instantiation from outside the class, in line with the static-only API.
   */
  private ModuleDescriptions() {}
}
